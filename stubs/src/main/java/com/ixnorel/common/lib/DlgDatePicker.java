/*
 * Replacement for the maker's library class com.ixnorel.common.lib.DlgDatePicker (not
 * available): a modal dialog to pick a date.
 */
package com.ixnorel.common.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DlgDatePicker extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JSpinner mSpinner = new JSpinner(new SpinnerDateModel());
	private boolean mIsConfirmed;

	public DlgDatePicker(Component parent) {
		setTitle("Date");
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		mSpinner.setEditor(new JSpinner.DateEditor(mSpinner, "dd/MM/yyyy"));
		JButton btnOk = new JButton("Ok");
		btnOk.addActionListener(e -> {
			mIsConfirmed = true;
			dispose();
		});
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().add(mSpinner, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Blocks until the dialog closes; true when confirmed with Ok.
	 */
	public boolean showDialog() {
		setVisible(true);
		return mIsConfirmed;
	}

	public Date getDate() {
		return (Date) mSpinner.getValue();
	}
}
