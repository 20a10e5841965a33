/*
 * Builds a four-tab menu whose containers are filled with the account, transfer, payment and
 * contact fragments when the view is first created. The fragment's own tag gives the index of the
 * tab shown first. A tab change hides the keyboard, pops the back-stack entries named "tabMenu"
 * that the tab screens push, and repaints the tab backgrounds. The TabHost and a list of content
 * fragments sit in static fields so that setTabsContent can later add fragments into the tab
 * containers by position.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrira.mcblite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-tab menu: accounts, transfers, payments and contact. Every tab container is filled when the
 * view is first created, and the fragment's tag picks the first tab shown.
 */
public class TabMenuFragment extends Fragment {


    /**
     * Static, so it points at the TabHost of the most recently created view, and setTabsContent
     * reads it without an instance.
     */
    static TabHost tabHost;
    ViewFlipper viewFlipper;
    LinearLayout rt;
    /**
     * Rebuilt on each onCreateView; setTabsContent pairs its i-th entry with the i-th tab
     * container.
     */
    static List<Fragment> tabContentFragments;
    ImageView btnHome;
    TextView username,iban;
    TextView logOut;
    /**
     * Index of the first tab shown: 0 accounts, 1 transfers, 2 payments, 3 contact.
     */
    int selectTab=0;
    TableRow BalanceInquiry, MiniStatement;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sub_menu, container, false);
        tabHost = view.findViewById(R.id.tabHost);

        username = view.findViewById(R.id.tvUserName);
        // Header text comes from static fields on LoginPageActivity, so they must be set before
        // this view is created.
        username.setText(LoginPageActivity.userName+"!");

        iban = view.findViewById(R.id.tvIban);
        iban.setText("IBAN : "+LoginPageActivity.iban);

        tabContentFragments = new ArrayList<>();
        int i;
        // A TabHost not hosted by a TabActivity needs setup() before addTab, or adding tabs fails.
        tabHost.setup();
        // The tag given when this fragment was added must be a decimal tab index; for example, tag
        // "1" makes selectTab 1 and opens the transfers tab.
        selectTab=Integer.parseInt(getTag());

        tabHost.getTabWidget().setStripEnabled(false);


        TabHost.TabSpec spec1 = tabHost.newTabSpec("spec1");
        spec1.setContent(R.id.myAccountTab);
        spec1.setIndicator("Tab1");
        // This second setIndicator replaces the "Tab1" label, so the tab shows only its icon.
        spec1.setIndicator("", getResources().getDrawable(R.drawable.my_accounts_icon));

        // Only this instance goes into the static list; the one added to the container below is a
        // separate object.
        tabContentFragments.add(new MyAccountFragment());


        tabHost.addTab(spec1);

        MyAccountFragment myAccountFragment = new MyAccountFragment();
        // Each tab gets its fragment now, all under the fragment tag "tabMenu". These adds are not
        // put on the back stack. On recreation the fragment manager restores them instead.
        if (savedInstanceState == null) {
            // Skipped on recreation because the fragment manager restores the fragments it already
            // holds, and adding again would stack duplicates in the container.
            getFragmentManager().beginTransaction().add(R.id.myAccountTab,myAccountFragment, "tabMenu").commit();
        }

        TabHost.TabSpec spec2 = tabHost.newTabSpec("spec2");
        spec2.setContent(R.id.transferTab);
        spec2.setIndicator("Tab2");
        spec2.setIndicator("", getResources().getDrawable(R.drawable.transfers_icon));

        tabHost.addTab(spec2);

        TransfersFragment transfersFragment = new TransfersFragment();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.transferTab,transfersFragment, "tabMenu").commit();
        }

        TabHost.TabSpec spec3 = tabHost.newTabSpec("spec3");
        spec3.setContent(R.id.paymentTab);
        spec3.setIndicator("Tab3");
        spec3.setIndicator("", getResources().getDrawable(R.drawable.payments_icon));

        tabHost.addTab(spec3);

        PaymentsFragment paymentsFragment = new PaymentsFragment();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.paymentTab,paymentsFragment, "tabMenu").commit();
        }

        TabHost.TabSpec spec4 = tabHost.newTabSpec("spec4");
        spec4.setContent(R.id.contactTab);
        spec4.setIndicator("Tab4");
        spec4.setIndicator("", getResources().getDrawable(R.drawable.contactus_icon));

        tabHost.addTab(spec4);

        ContactsFragment contactsFragment = new ContactsFragment();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.contactTab,contactsFragment, "tabMenu").commit();
        }

        // Paints the chosen tab dark gray and the rest with the gradient; for selectTab 2,
        // children 0, 1 and 3 get the gradient.
        for (i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
        {
            if (i == selectTab) {
                tabHost.getTabWidget().getChildAt(selectTab).setBackgroundColor(getResources().getColor(R.color.DarkGray)); // selected
            } else {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.gradient); // unselected
            }
        }
        // The change listener is registered after this call, so the initial selection does not pop
        // the back stack.
        tabHost.setCurrentTab(selectTab);



        tabHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("");

            }

        });

        // Registered last so that building the tabs above triggers none of its work.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);
                // Inclusive pop by name removes the "tabMenu" entry pushed by a tab's row screen
                // and everything above it, so a switch returns each tab to its menu.
                getFragmentManager().popBackStack ("tabMenu", FragmentManager.POP_BACK_STACK_INCLUSIVE );
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.gradient);
                }

                // The other tabs were reset just above, so only the current one ends up dark gray.
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.DarkGray)); // selected



            }
        });
        return view;
    }
    /**
     * Needs onCreateView to have run first, because it reads the static tabHost and list; each tab
     * container's id receives the list fragment at the same index.
     */
    static void setTabsContent(FragmentManager fragmentManager) {
        FrameLayout tabFrameLayout = tabHost.getTabContentView();
        int tabChildCount = tabFrameLayout.getChildCount();
        int i;
        for (i = 0; i < tabChildCount; i++) {

            FrameLayout tabChild = (FrameLayout) tabFrameLayout.getChildAt(i);
            int id = tabChild.getId();

            Fragment frag = tabContentFragments.get(i);
            fragmentManager.beginTransaction().add(id, frag).commit();

        }
    }

}
