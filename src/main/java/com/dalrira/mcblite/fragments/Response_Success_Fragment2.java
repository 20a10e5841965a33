/*
 * Builds a mini-statement result screen: a title, a description line and a table with one row per
 * non-null entry of lines, each entry split on ';' into fields. newInstance sets title and lines
 * on the instance but puts the description in a static field, so every instance shows the text
 * from the latest newInstance call. The back button pops two back-stack entries.
 */
package com.dalrira.mcblite.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.MinistatmentFragment;

import java.io.Serializable;

public class Response_Success_Fragment2 extends Fragment implements Serializable {

	String title;
	Object[] lines;
	static String trnf2;
	ViewGroup container;

	public static Response_Success_Fragment2 newInstance(String title, Object[] lines, String trnf) {
		Response_Success_Fragment2 fragment = new Response_Success_Fragment2();
		fragment.title = title;
		fragment.lines = lines;
		trnf2 = trnf;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.container = container;
		View view = inflater.inflate(R.layout.fragment_success_response_ministat, container, false);

		TextView txtTitle = view.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		TextView txtTrnf = view.findViewById(R.id.txtDesc);
		txtTrnf.setText(trnf2);

		TableLayout stk = view.findViewById(R.id.ministatTable);
		// The bound is inclusive, so lines must hold at least MinistatmentFragment.length + 1
		// entries; null entries are skipped.
		for (int j=0;j<=MinistatmentFragment.length;j++) {
			if (lines[j]!= null) {
				TableRow tbrow = (TableRow) inflater.inflate(R.layout.layout_minitstament, null, false);
				// Each entry needs four ';'-separated fields: index 0 type, 1 amount, 2 date and
				// time, 3 fee; for example 'TYPE;500;TIME;5' puts TYPE in the type cell, 500 in
				// the amount cell, TIME in the date cell and 5 in the fee cell.
				String[] linedata = lines[j].toString().split(";");
				((TextView) tbrow.findViewById(R.id.dateTime)).setText(linedata[2]);
				((TextView) tbrow.findViewById(R.id.txnType)).setText(linedata[0]);
				// Only the first entry keeps its amount text as is; every later row gets an 'Rs '
				// prefix.
				if (j!=0)
					((TextView) tbrow.findViewById(R.id.amount)).setText("Rs " + linedata[1]);
				else
					((TextView) tbrow.findViewById(R.id.amount)).setText(linedata[1]);

				((TextView) tbrow.findViewById(R.id.fee)).setText(linedata[3]);
				stk.addView(tbrow);
			}
		}
					

		Button btn = view.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();

			}
		});

		return view;
	}
}
