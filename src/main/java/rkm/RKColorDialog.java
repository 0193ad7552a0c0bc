/*
 * Builds a dialog of six color buttons, each for one drawing color: background, coordinates, main
 * plot, secondary plot, inner stages and outer stage. Pressing a button opens a color chooser
 * seeded with the first panel's current color, and a confirmed choice is written to every panel in
 * the array. Each button's background then shows that color. The first panel stands for all of
 * them, so the array must hold at least one panel. Labels and buttons sit in a three-row grid,
 * with label/button pairs in columns 0–1 and 2–3.
 */
package rkm;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Manager {@link JDialog} window for controlling the colors of
 * the graph drawing areas.
 */
public class RKColorDialog extends JDialog {

	/**
	 * Reference to all panels displayed in the current view.
	 */
	private RKDrawing[] panels;
	
	/**
	 * Kept as fields so each listener can repaint its own button's background after a choice.
	 */
	private JButton bgButton; //Background button
	private JButton coButton; //Coordinates color button
	private JButton mPlotButton; //Plot color button
	private JButton sPlotButton; //Secondary plot color button
	private JButton isButton; //Inner stages color button
	private JButton osButton; //Outer stage color button
	
	/**
	 * Resource bundle for obtaining externalized Strings.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle("properties/rkm", Locale.getDefault());
	
	/**
	 * INITIALIZATION.
	 * 
	 * @param frame reference to the parent {@link JFrame}
	 * @param panels the {@link RKDrawing} objects whose colors are controlled
	 */
	public RKColorDialog(JFrame frame, RKDrawing[] panels) {
		// The title comes from a freshly loaded bundle because the bundle field is only
		// initialized after the superclass constructor returns.
		super(frame, ResourceBundle.getBundle("properties/rkm", Locale.getDefault()).getString("colorWindowTitle"));
		this.panels = panels;
		// setup reads the panels array, so it must run after the field is assigned.
		setup();
	}
	
	private void setup() {
		// JDialog.add forwards to the content pane, so every later add lands in this GridBagLayout
		// panel.
		setContentPane(new JPanel(new GridBagLayout()));
		
		bgButton = new JButton(bundle.getString("buttonSetColor"));
		// The first panel supplies the starting color; an empty array fails here with
		// ArrayIndexOutOfBoundsException.
		bgButton.setBackground(panels[0].getBackground());
		bgButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(bgButton, bundle.getString("colorBackground"), panels[0].getBackground());
				if(c == null) //Chooser cancelled
					return;
				// Writing the color to every panel keeps all views matching, and setting the
				// button background keeps it in step with panels[0], which seeds the next chooser.
				for(RKDrawing p : panels)
					p.setBackground(c);
				bgButton.setBackground(c);
			}
		});
		
		coButton = new JButton(bundle.getString("buttonSetColor"));
		coButton.setBackground(panels[0].getCoordinateColor());
		coButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(coButton, bundle.getString("colorCoordinates"), panels[0].getCoordinateColor());
				if(c == null)
					return;
				for(RKDrawing p : panels)
					p.setCoordinateColor(c);
				coButton.setBackground(c);
			}
		});
		
		mPlotButton = new JButton(bundle.getString("buttonSetColor"));
		mPlotButton.setBackground(panels[0].getPlotColor());
		mPlotButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(mPlotButton, bundle.getString("colorMainPlot"), panels[0].getPlotColor());
				if(c == null)
					return;
				for(RKDrawing p : panels)
					p.setPlotColor(c);
				mPlotButton.setBackground(c);
			}
		});
		
		sPlotButton = new JButton(bundle.getString("buttonSetColor"));
		sPlotButton.setBackground(panels[0].getSecondaryPlotColor());
		sPlotButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(sPlotButton, bundle.getString("colorSecPlot"), panels[0].getSecondaryPlotColor());
				if(c == null)
					return;
				for(RKDrawing p : panels)
					p.setSecondaryPlotColor(c);
				sPlotButton.setBackground(c);
			}
		});
		
		isButton = new JButton(bundle.getString("buttonSetColor"));
		isButton.setBackground(panels[0].getInnerStagesColor());
		isButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(isButton, bundle.getString("colorInnerStages"), panels[0].getInnerStagesColor());
				if(c == null)
					return;
				for(RKDrawing p : panels)
					p.setInnerStagesColor(c);
				isButton.setBackground(c);
			}
		});
		
		osButton = new JButton(bundle.getString("buttonSetColor"));
		osButton.setBackground(panels[0].getOuterStageColor());
		osButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(osButton, bundle.getString("colorOuterStage"), panels[0].getOuterStageColor());
				if(c == null)
					return;
				for(RKDrawing p : panels)
					p.setOuterStageColor(c);
				osButton.setBackground(c);
			}
		});
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5,0,0,5);//top, left, bottom, right
		// A positive weight on the label cells lets the label columns take any extra width, while
		// the buttons, set to weight 0 below, stay at their preferred size.
		gbc.weightx = 100;
		gbc.anchor = GridBagConstraints.WEST;
		
		// Labels go in columns 0 and 2. For example, row 1 gets the main plot label at column 0
		// and the secondary plot label at column 2, and their buttons are placed later at columns
		// 1 and 3.
		gbc.gridy = 0;
		gbc.gridx = 0;
		add(new JLabel(bundle.getString("colorBackground")+":"), gbc);
		gbc.gridx = 2;
		add(new JLabel(bundle.getString("colorCoordinates")+":"), gbc);
		gbc.gridy = 1;
		gbc.gridx = 0;
		add(new JLabel(bundle.getString("colorMainPlot")+":"), gbc);
		gbc.gridx = 2;
		add(new JLabel(bundle.getString("colorSecPlot")+":"), gbc);
		gbc.gridy = 2;
		gbc.gridx = 0;
		add(new JLabel(bundle.getString("colorInnerStages")+":"), gbc);
		gbc.gridx = 2;
		add(new JLabel(bundle.getString("colorOuterStage")+":"), gbc);
				
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(bgButton, gbc);
		gbc.gridy = 1;
		add(mPlotButton, gbc);
		gbc.gridy = 2;
		add(isButton, gbc);
		
		// Buttons in the rightmost column drop the right inset, since nothing sits to their right.
		gbc.insets = new Insets(5,0,0,0);//top, left, bottom, right
		gbc.gridx = 3;
		gbc.gridy = 0;
		add(coButton, gbc);
		gbc.gridy = 1;
		add(sPlotButton, gbc);
		gbc.gridy = 2;
		add(osButton, gbc);
		
		// Packing after all components are added sizes the dialog to the grid's preferred size.
		pack();
	}
	
}
