/*
 * Contract for a tagged listener told of online and throttling changes, then finished.
 */
package app.json2;

public interface StatusListener {

	public String getTag();

	public void onStateChanged(boolean online,boolean throttling);
    
    public void finish();
}
