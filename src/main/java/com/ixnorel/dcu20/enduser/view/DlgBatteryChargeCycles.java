/*
 * Modal dialog that asks for a whole number from 0 to 65535 through a spinner and an Ok button. A
 * caller builds it, may seed the spinner with setCycles, then calls showDialog, which blocks until
 * the dialog is disposed and returns whether Ok closed it; getCycles then reads the chosen value.
 */
package com.ixnorel.dcu20.enduser.view;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DlgBatteryChargeCycles extends JDialog {
	private static final long serialVersionUID = 6365935993268126167L;
	JSpinner mSpinner;
	/**
	 * Set to true only by the Ok handler; closing the window instead leaves it false, which
	 * showDialog reports as a cancel.
	 */
	private boolean mIsBtnOkClicked;
	
	
	public DlgBatteryChargeCycles(Component parent) {
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Application modality makes setVisible(true) in showDialog block until dispose runs, so
		// the flag is read only after the user is done.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		initComponents();
		setResizable(false);
		setLocationRelativeTo(parent);
		pack();
		
	}
	
	
	private void initComponents() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {80, 0, 0, 0};
		// Row 1 is an empty 6-pixel gap between the spinner in row 0 and the button in row 2;
		// column 0 is at least 80 pixels wide.
		gridBagLayout.rowHeights = new int[] {0, 6, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		mSpinner = new JSpinner();
		mSpinner.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		GridBagConstraints gbc_Spinner = new GridBagConstraints();
		gbc_Spinner.gridwidth = 3;
		gbc_Spinner.insets = new Insets(0, 0, 5, 0);
		gbc_Spinner.fill = GridBagConstraints.BOTH;
		gbc_Spinner.gridx = 0;
		gbc_Spinner.gridy = 0;
		getContentPane().add(mSpinner, gbc_Spinner);
		
		
		
		JButton btnOk = new JButton("Ok");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mIsBtnOkClicked = true;
				dispose();
			}
		});
		GridBagConstraints gbc_btnOk = new GridBagConstraints();
		gbc_btnOk.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnOk.gridx = 2;
		gbc_btnOk.gridy = 2;
		getContentPane().add(btnOk, gbc_btnOk);
		pack();
	}

	/**
	 * Display dialog box
	 * @return true if user clicked on "Ok".
	 */
	public boolean showDialog() {
		setVisible(true);
		return mIsBtnOkClicked;
	}
	
	public void setCycles(int cycles) {
		mSpinner.setValue(cycles);
	}
	
	public int getCycles() {
		// The spinner value comes back as an Object, so it is cast to Number before taking the
		// int.
		return ((Number)mSpinner.getValue()).intValue();
	}
	
}
