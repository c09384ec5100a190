/*
 * Shows a 128x128 picture that the controller sends one pixel at a time, and saves it as a PNG on
 * request. The constructor registers the panel with CtrlDcu20 as its screen listener. The
 * controller then sets a clipping rectangle through onScreenSetClippingRect and streams colours
 * through onScreenSetPixel, which write into the shared mImage at a moving cursor. An inner panel
 * paints mImage, and the Save button writes a snapshot of it to a file the user picks.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class PnlPrintScreen extends JPanel implements CtrlDcu20.ICtrlDcu20PrintScreen {

	private static final long serialVersionUID = 5414589848924203741L;
	
	private final CtrlDcu20 mDcu20;
	/**
	 * Write cursor and clip window: the minimums are inclusive and the maximums exclusive.
	 * Starting at 0..128 on both axes lets pixels sent before any clip call fill the whole image
	 * row by row.
	 */
	private int mX,mY,mXmin,mYmin,mXmax,mYmax;
	
	/**
	 * Every pixel write goes here, and both painting and saving read from it; a new TYPE_INT_RGB
	 * image starts black.
	 */
	BufferedImage mImage = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
	private final JPanel mPnlScreen;

	/**
	 * Create the panel.
	 */
	public PnlPrintScreen(CtrlDcu20 dcu20) {
		mDcu20 = dcu20;
		mDcu20.addScreenListener(this);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0, 0, 0, 0};
		// Only column 2 and row 4 take spare space, so the screen and the button stay packed at
		// the top left.
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		mPnlScreen = new JPanel() {
			private static final long serialVersionUID = -3214137461638371377L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				
				Graphics2D g2d = (Graphics2D) g;
				// Drawn unscaled at the panel's origin, which is why the panel's preferred and
				// minimum sizes match the image.
				g2d.drawImage(mImage, 0, 0, null);
				
			}
		};

		mPnlScreen.setPreferredSize(new Dimension(128, 128));	
		mPnlScreen.setMinimumSize(new Dimension(128, 128));	
		mPnlScreen.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_PnlScreen = new GridBagConstraints();
		gbc_PnlScreen.gridheight = 4;
		gbc_PnlScreen.insets = new Insets(0, 0, 5, 5);
		gbc_PnlScreen.fill = GridBagConstraints.BOTH;
		gbc_PnlScreen.gridx = 0;
		gbc_PnlScreen.gridy = 0;
		this.add(mPnlScreen, gbc_PnlScreen);

		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnSaveClick();
			}
		});
		GridBagConstraints gbc_btnSave = new GridBagConstraints();
		gbc_btnSave.insets = new Insets(0, 0, 5, 5);
		gbc_btnSave.gridx = 1;
		gbc_btnSave.gridy = 0;
		add(btnSave, gbc_btnSave);
		
		mX = mY = mXmin = mYmin = 0;
		mXmax = mYmax = 128;
	}
	
	/**
	 * The snapshot is taken before the file dialog opens, so pixels arriving while it is shown do
	 * not change what gets saved; cancelling the dialog writes nothing.
	 */
	private void onBtnSaveClick() {
		// Creates a copy of the image
		BufferedImage image = new BufferedImage(mImage.getColorModel(), mImage.copyData(null), mImage.isAlphaPremultiplied(), null);
		
		File file = FileChooser.saveFile(this, null, null, "PNG", "png");
		if (file==null) return;
		try {
			ImageIO.write(image,"png", file);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Cannot write the file:\n" + file, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void onScreenSetClippingRect(int xMin, int xMax, int yMin, int yMax) {
		// Moves the cursor to the top-left corner of the clip. The bounds arrive inclusive;
		// mXmax and mYmax are kept exclusive.
		mX = xMin;
		mY = yMin;
		mXmin = xMin;
		mYmin = yMin;
		mXmax = xMax + 1;
		mYmax = yMax + 1;
		mPnlScreen.invalidate();
		mPnlScreen.repaint();
	}

	@Override
	public void onScreenSetPixel(Color color) {
		// setRGB throws for a cursor outside 0..127 or a null colour before the cursor moves, and
		// the empty catch ends the call without a repaint.
		try{
			// Writes at the cursor, then moves right and wraps at the clip edges. For the clip
			// x 10..12, y 20..21 the order is (10,20),(11,20),(12,20),(10,21),(11,21),(12,21),
			// then back to (10,20).
			mImage.setRGB(mX, mY, color.getRGB());
			mX++;
			if (mX>=mXmax) {
				mX = mXmin;
				mY++;
				if (mY>=mYmax)
					mY = mYmin;
			}
			// Shows the pixels as they arrive; Swing coalesces the repaints.
			mPnlScreen.repaint();
		}catch (Exception e) {}
	}

}
