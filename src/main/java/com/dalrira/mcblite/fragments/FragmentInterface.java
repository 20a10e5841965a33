/*
 * Package-private factory contract that builds an instance from a TransactionModel.
 */
package com.dalrira.mcblite.fragments;

import com.dalrira.mcblite.transaction.model.TransactionModel;

interface FragmentInterface {

	public FragmentInterface newInstance(TransactionModel submenuModel);
	
}
