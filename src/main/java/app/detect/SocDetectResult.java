/*
 * Pairs a detection's SocDetectInfo with success and done flags and an int code.
 */
package app.detect;

public class SocDetectResult {
    public boolean success;
    public SocDetectInfo info;
    public int code;
    public boolean done;
}
