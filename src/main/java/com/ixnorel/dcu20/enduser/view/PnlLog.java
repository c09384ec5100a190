/*
 * Shows the device event log as a three-column table of description, value and time, and keeps the
 * same entries in mLogs, which both the XML save and the tab-separated export write from. Entries
 * come from the controller through the ICtrlDcu20 callbacks: the start of a read clears table and
 * list, each received batch is appended on the Swing event thread, and a successful erase empties
 * both. Entries can also be loaded from or saved to an XML file with XStream. Read from device is
 * enabled only while connected, and Erase all is shown only in developer or service mode, tracked
 * through the CfgSw callback.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

public class PnlLog extends JPanel implements CtrlDcu20.ICtrlDcu20, CfgSw.ICfgSw {
	private static final long serialVersionUID = -4647492945795404650L;

	
	//UI
	private JButton mBtnReadFromDevice;
	private JTable mTableLogs;
	private DefaultTableModel mTblModel;
	/**
	 * One preferences node per class name, shared by every PnlLog; FileChooser is handed this node
	 * with the key FILE_PATH for XML files and FILE_PATH_LOGS for the export.
	 */
	private final Preferences mPrefs;
	
	/**
	 * Holds the entries in the same order as the table rows; both exports write from this list,
	 * not from the table, and reading a file replaces it outright.
	 */
	private ArrayList<Log> mLogs;
	private JCheckBox mCheckBoxReadOnConnection;
	private JButton mBtnEraseAll;
	
	
	private final CtrlDcu20 mDcu20;
	
	//***************************************************************************
	//****** Constructor **********************************************************
	//***************************************************************************
	public PnlLog(CtrlDcu20 dcu20) {
		CfgSw.addListener(this);
		mDcu20 = dcu20;
		mDcu20.addListener(this);
		mLogs = new ArrayList<Log>();
		mPrefs = Preferences.userRoot().node(this.getClass().getName());
		initComponents();
	}
	
   
	
	void initComponents() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel pnlTop = new JPanel();
		pnlTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_pnlTop = new GridBagConstraints();
		gbc_pnlTop.gridwidth = 4;
		gbc_pnlTop.insets = new Insets(0, 0, 0, 0);
		gbc_pnlTop.fill = GridBagConstraints.BOTH;
		gbc_pnlTop.gridx = 0;
		gbc_pnlTop.gridy = 0;
		add(pnlTop, gbc_pnlTop);
		pnlTop.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		pnlTop.add(scrollPane);
		
		mTableLogs = new JTable();
		mTblModel = new DefaultTableModel(
			new Object[][] {},
			new String[] {
				"Description", "Value", "Time"
			}
		) {
			private static final long serialVersionUID = -6560776553140788831L;
			// Every column reports String as its class; cells remain editable because
			// isCellEditable is not overridden, but edits change only the table, never mLogs, so
			// the exports ignore them.
			Class[] columnTypes = new Class[] {
				String.class, String.class, String.class, String.class
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
		};
		mTableLogs.setModel(mTblModel);
		mTableLogs.setRowHeight(24);
		mTableLogs.setShowGrid(true);
		// Caps the Value column at 100 pixels so Description and Time share the remaining width.
		mTableLogs.getColumnModel().getColumn(1).setMaxWidth(100);
		scrollPane.setViewportView(mTableLogs);
		
		JPanel pnlBot = new JPanel();
		pnlBot.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_pnlBot = new GridBagConstraints();
		gbc_pnlBot.gridwidth = 4;
		gbc_pnlBot.fill = GridBagConstraints.BOTH;
		gbc_pnlBot.gridx = 0;
		gbc_pnlBot.gridy = 1;
		add(pnlBot, gbc_pnlBot);
		GridBagLayout gbl_pnlBot = new GridBagLayout();
		gbl_pnlBot.columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0};
		gbl_pnlBot.rowHeights = new int[] {0, 0};
		gbl_pnlBot.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlBot.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		pnlBot.setLayout(gbl_pnlBot);
		
		mBtnReadFromDevice = new JButton("Read from device");
		mBtnReadFromDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnReadFromDeviceClick();
			}
		});
		GridBagConstraints gbc_BtnReadFromDevice = new GridBagConstraints();
		gbc_BtnReadFromDevice.insets = new Insets(0, 0, 0, 5);
		gbc_BtnReadFromDevice.gridx = 0;
		gbc_BtnReadFromDevice.gridy = 0;
		pnlBot.add(mBtnReadFromDevice, gbc_BtnReadFromDevice);
		// Stays disabled until onDcu20Connected enables it.
		mBtnReadFromDevice.setEnabled(false);
		
		JButton btnReadFromFile = new JButton("Read from file");
		btnReadFromFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnReadFromFileClick();
			}
		});
		GridBagConstraints gbc_btnReadFromFile = new GridBagConstraints();
		gbc_btnReadFromFile.insets = new Insets(0, 0, 0, 5);
		gbc_btnReadFromFile.gridx = 1;
		gbc_btnReadFromFile.gridy = 0;
		pnlBot.add(btnReadFromFile, gbc_btnReadFromFile);
		
		JButton btnWriteToFile = new JButton("Write to file");
		btnWriteToFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnWriteToFileClick();
			}
		});
		GridBagConstraints gbc_btnWriteToFile = new GridBagConstraints();
		gbc_btnWriteToFile.insets = new Insets(0, 0, 0, 5);
		gbc_btnWriteToFile.gridx = 2;
		gbc_btnWriteToFile.gridy = 0;
		pnlBot.add(btnWriteToFile, gbc_btnWriteToFile);
		
		mBtnEraseAll = new JButton("Erase all");
		// Shown only in developer or service mode. Later, service mode changes update it (see
		// onIsServiceModeChange).
		mBtnEraseAll.setVisible(CfgSw.isDevelopperMode()||CfgSw.isServiceMode());
		mBtnEraseAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnEraseAllClick();
			}
		});
		
		JButton btnExportToExcel = new JButton("Export to excel");
		btnExportToExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				File file = FileChooser.saveFile(PnlLog.this, mPrefs, "FILE_PATH_LOGS", "Excel file", "xls");
				// A null return ends the handler without writing anything.
				if(file == null) {
					return;
				}
				
				try(FileWriter writer = new FileWriter(file)) {
					// Despite the xls extension this is plain text: tab-separated columns, CR LF
					// line ends, one header row, then one row per mLogs entry built from getId,
					// getValueString and getRtc turned into text by concatenation.
					writer.write("Event\tValue\tTime\r\n");
					for(Log log : mLogs) {
						writer.write(log.getId() +"\t"+ log.getValueString() +"\t"+ log.getRtc()+"\r\n");
					}
				} catch(IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(PnlLog.this, "Cannot write the file:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		GridBagConstraints gbc_btnExportToExcel = new GridBagConstraints();
		gbc_btnExportToExcel.insets = new Insets(0, 0, 0, 5);
		gbc_btnExportToExcel.gridx = 3;
		gbc_btnExportToExcel.gridy = 0;
		pnlBot.add(btnExportToExcel, gbc_btnExportToExcel);
		GridBagConstraints gbc_btnEraseAll = new GridBagConstraints();
		gbc_btnEraseAll.insets = new Insets(0, 0, 0, 5);
		gbc_btnEraseAll.gridx = 4;
		gbc_btnEraseAll.gridy = 0;
		pnlBot.add(mBtnEraseAll, gbc_btnEraseAll);
		
		mCheckBoxReadOnConnection = new JCheckBox("Read on connection");
		mCheckBoxReadOnConnection.setSelected(CfgSw.isReadLogOnConnection());
		// The listener is added after setSelected, so the initial state is not written back; later
		// toggles are saved to CfgSw at once and checked in onDcu20Connected.
		mCheckBoxReadOnConnection.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CfgSw.setReadLogOnConnection(mCheckBoxReadOnConnection.isSelected());
			}
		});
		GridBagConstraints gbc_CheckBoxReadOnConnection = new GridBagConstraints();
		gbc_CheckBoxReadOnConnection.gridx = 5;
		gbc_CheckBoxReadOnConnection.gridy = 0;
		pnlBot.add(mCheckBoxReadOnConnection, gbc_CheckBoxReadOnConnection);
	}

	private void onBtnReadFromDeviceClick() {
		// Nothing is returned to use here; rows arrive through onDcu20GetLogStarted and
		// onDcu20LogReceived.
		mDcu20.getLogs();
	}
	
	private void onBtnReadFromFileClick() {
		
		File file = FileChooser.openFile(this, mPrefs, "FILE_PATH", "XML file", "xml");
		if(file == null) {
			return;
		}
		
		// Deny every type by default, then allow null, primitives, arrays, ArrayList (written as
		// <list>, which XStream resolves through List), String and any class in the com.ixnorel
		// package tree, so Log and its fields can be rebuilt. Other
		// types make fromXML throw a runtime XStream exception, which the IOException handlers
		// below do not catch; the reader is closed all the same.
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] {ArrayList.class, List.class, String.class});
		xstream.allowTypesByWildcard(new String[] {"com.ixnorel.**"});
		try(FileReader reader = new FileReader(file)) {
			// The cast checks only that the root object is an ArrayList, not the element type;
			// another root type throws ClassCastException before mLogs or the table changes, while
			// a list holding other types fails in the loop below, after mLogs has been replaced
			// and the table emptied.
			mLogs = (ArrayList<Log>) xstream.fromXML(reader);
			// Removes row 0 until none remain, emptying the table one row event at a time.
			while(mTblModel.getRowCount() > 0) {
				mTblModel.removeRow(0);
			}
			for(Log log : mLogs) {
				mTblModel.addRow(new Object[] {log.getId(), log.getValueString(), log.getRtc()});
			}
			repaint();
			
		} catch(FileNotFoundException e) {
			// Read errors are only printed; unlike writing, no message is shown to the user.
			e.printStackTrace();
			
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	private void onBtnWriteToFileClick() {
		File file = FileChooser.saveFile(this, mPrefs, "FILE_PATH", "XML file", "xml");
		if(file == null) {
			return;
		}
		
		// No type permissions are set here; they matter only when reading XML back.
		XStream xstream = new XStream(new DomDriver());
		try(FileWriter writer = new FileWriter(file)) {
			// toXML builds the whole document as one String from the current mLogs, whether it
			// came from the device or from a file, and it is written in one call.
			writer.write(xstream.toXML(mLogs));
		} catch(IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Cannot write the file:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void onBtnEraseAllClick() {
		// The table is cleared only when onDcu20LogErased later reports true.
		mDcu20.eraseAllLogs();
	}
	
	
	///--- ICtrlDcu20
	@Override
	public void onDcu20Connected() {
		mBtnReadFromDevice.setEnabled(true);
		// Auto-read on connect follows the checkbox, which mirrors CfgSw.isReadLogOnConnection.
		if(mCheckBoxReadOnConnection.isSelected()) {
			mDcu20.getLogs();
		}
	}
	
	@Override
	public void onDcu20Disconnected() {
		mBtnReadFromDevice.setEnabled(false);
	}

	@Override
	public void onDcu20CfgReceived(Config cfg) {}
	
	@Override
	public void onDcu20RtcReceived(Rtc rtc) {}
	
	@Override
	public void onDcu20MeasuresAndStateReceived(MeasuresAndState measuresAndState) {}

	@Override
	public void onDcu20InfoDataReceived(InfoData data) {}

	@Override
	public void onDcu20LogErased(boolean result) {
		if(result == true) {
			// Clearing the data vector directly sends no table event, so fireTableDataChanged is
			// needed for the view to drop the old rows; on false both table and mLogs are left as
			// they were.
			mTblModel.getDataVector().clear();
			mTblModel.fireTableDataChanged();
			mLogs.clear();
		}
	}

	@Override
	public void onDcu20GetLogStarted() {
		// Runs directly on the calling thread, unlike onDcu20LogReceived, and empties table and
		// mLogs so a new read starts from nothing.
		while(mTblModel.getRowCount() > 0) {
			mTblModel.removeRow(0);
		}
		mLogs.clear();
	}

	@Override
	public void onDcu20LogReceived(final Log[] logs) {
		// invokeLater moves the table and mLogs updates onto the Swing event thread; queued
		// batches run in order, each appending its entries to both so row i matches mLogs index i.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				for(Log log : logs) {
					mTblModel.addRow(new Object[] {log.getId(), log.getValueString(), log.getRtc()});
					mLogs.add(log);
				}
			}
		});
	}



	
	
	@Override
	public void onDcu20GetLogFinished() {}


	@Override
	public void onDcu20CalibrationReceived(Calibration cal) {}


	@Override
	public void onDcu20Tx() {}


	@Override
	public void onDcu20Rx() {}
    


	///--- CfgSw
	@Override
	public void onIsServiceModeChange(boolean value) {
		// Only service mode changes are handled here. Developer mode keeps the button shown.
		if(value == true) {
			mBtnEraseAll.setVisible(true);
		}
		else {
			mBtnEraseAll.setVisible(CfgSw.isDevelopperMode());
		}
	}
}
