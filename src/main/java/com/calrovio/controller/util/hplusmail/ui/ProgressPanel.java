/*
 * Shows a "Loading ..." label stacked above a 300-pixel-wide progress bar ranging from 0 to 100,
 * both in a two-row grid panel inside this one.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel{

    JPanel progressPanel;

    JProgressBar pb = new JProgressBar(0,100);

    /**
     * When run, this fills the bar in ten steps of 10, sleeping 800 ms before each, so it reaches
     * 100 after about 8 seconds; an interrupt only prints its trace and the next step follows.
     */
    Thread progressThread = new Thread()
    {
        public void run()
        {
            for(int i=1; i<=10; i++)
            {
                try
                {
                    sleep(800);
                    pb.setValue(i*10);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace(System.out);
                }
            }
        }
    };

    JLabel progressLabel;

    public ProgressPanel()
    {
        super();
        initProgressPanel();
        add(progressPanel);
    }

    private void initProgressPanel()
    {
        progressPanel = new JPanel(new GridLayout(2,1));
        pb.setPreferredSize(new Dimension(300,20));
        progressLabel = new JLabel("Loading ...");
        progressPanel.add(progressLabel);
        progressPanel.add(pb);
    }

}
