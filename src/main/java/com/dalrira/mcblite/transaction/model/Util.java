/*
 * Static helpers for input checking, view animation and resource lookup. Every validator tests its
 * whole argument against a regular expression with String.matches, so a partial match fails and a
 * null argument throws NullPointerException. animateViews chains one scale animation across an
 * array of views, and findStringIdByName resolves a string resource through the app's own package
 * name.
 */
package com.dalrira.mcblite.transaction.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.dalrira.mcblite.payments.fragments.PayUtilityBillsFragment;

public class Util {
	public static boolean isValidbenName(String data) {

		// A letter first, then letters, digits, spaces and @ # ' . + / \ -: "Ali-2" passes, "2Ali"
		// fails.
		String regex = "([a-zA-Z]([a-zA-Z0-9 @#'.+/\\\\-])*)";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isValidMSISDN(String data) {

		// Eleven digits shaped 0, 3, one of 0 to 4, then eight more: "03001234567" passes,
		// "03501234567" fails.
		String regex = "0([3]{1})([01234]{1})([0-9]{8})";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isValidoNumber(String data) {

		String regex = "[0-9]{11,11}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isValidOTP(String OTP, int length) {

		// Accepts 1 to length letters or digits: with length 6, "A1B2" passes and "A1B2C3D" fails;
		// length must be at least 1 for the range to be usable.
		String regex = "[a-zA-Z0-9]{1,"+String.valueOf(length)+"}";
		if (OTP.matches(regex)) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	public static boolean isValidConsumerNo(String data) {

		String regex = "";
		// When PayUtilityBillsFragment.ANSEnable is "true" in any case, 4 to 24 letters, digits,
		// parentheses, slashes, backslashes or hyphens pass; otherwise 5 to 24 of the same
		// characters without letters.
		if(PayUtilityBillsFragment.ANSEnable.equalsIgnoreCase("true"))	
		{
		regex = "[(A-Za-z0-9)(/\\\\)-]{4,24}";
		}
		else
		{ regex = "[(0-9)(/\\\\)-]{5,24}";}
		
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

	
	public static boolean isValidCNIC(String data) {

		String regex = "[0-9]{13,13}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isValidResidancePhone(String data) {

		
		String regex = "[0-9]{6,15}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isValidVisaCard(String data) {

		
		String regex = "[0-9]{15,16}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	public static boolean isValidAmount(String data) {

		// A nonzero first digit, up to ten whole digits, and an optional point with exactly two
		// decimals: "100" and "100.50" pass, "0.50" and "100.5" fail.
		String regex = "([1-9]\\d{0,9})(\\.\\d{2,2})?$";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isValidAmountsecoundScreen(String data) {

		// Same rule as isValidAmount.
		String regex = "([1-9]\\d{0,9})(\\.\\d{2,2})?$";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	public static boolean isValidLoginPassword(String data) {

		String regex = "[0-9]{4}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean isValidLoginPIN(String data) {

		String regex = "[0-9]{4}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isValidUserName(String data) {

		 // Up to 13 letters, digits or spaces, so an empty string passes.
		 String regex = "[a-z A-Z0-9]{0,13}";
		if (data.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isValidAccountNumber(String data) {
		
        String regex = "[0-9]{15,19}";
        if (data.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

	

	 public static boolean isValidAccountNumberibft(String data) {
		
        String regex = "[0-9]{2,28}";
        if (data.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }
	 
	 public static boolean isValidAccountNumberIBFT(String data) {
			
	        // Unlike isValidAccountNumberibft, which takes 2 to 28 digits only, letters are
	        // allowed here too.
	        String regex = "[a-zA-Z0-9]{2,28}";
	        if (data.matches(regex)) {
	            return true;
	        } else {
	            return false;
	        }
	    }

	/**
	 * All views share one 50 ms scale from nothing to full size about their centres, with
	 * overshoot. The first view is started here, and index counts starts, so each end reveals the
	 * view after the one just shown: with three views the starts take index to 1, 2 and 3, and the
	 * third end stops the chain. An empty array throws on views[0].
	 */
	public static void animateViews(final View[] views) {
		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(50);
		scale.setInterpolator(new OvershootInterpolator());
		// show first element
		views[0].setVisibility(View.VISIBLE);
		views[0].startAnimation(scale);

		// each finished animation starts the next view in turn
		scale.setAnimationListener(new Animation.AnimationListener() {
			int index = 0;

			@Override
			public void onAnimationStart(Animation animation) {
				index++;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (index < views.length) {
					views[index].setVisibility(View.VISIBLE);
					views[index].startAnimation(scale);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	public static String getApplicationPackageName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.packageName;
	}

	/**
	 * getIdentifier returns 0 when no string resource has that name.
	 */
	public static int findStringIdByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				getApplicationPackageName(context));
	}
	
	public static String getHttpCodeMessage(int errorCode)
	{
		return "";
	}
}
