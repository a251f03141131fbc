/*
 * Holds one item's details as plain strings, filled by setters and read back by getters;
 * ViewAdapter shows output, footcode, effic, frame and speed in a row, passes view to its button
 * listener and opens pdf as a URI.
 */
package com.gallevan;

public class Selected_Item_Beans
{
    String output;
    String frequency;
    String footcode;
    String effic;
    String frame;
    String speed;
    /**
     * Setters store the given reference as is, and each getter returns null until its setter has
     * been called.
     */
    String pdf,view;

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFootcode() {
        return footcode;
    }

    public void setFootcode(String footcode) {
        this.footcode = footcode;
    }

    public String getEffic() {
        return effic;
    }

    public void setEffic(String effic) {
        this.effic = effic;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }
}
