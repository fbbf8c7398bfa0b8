/*
 * Wraps one int in an object whose public field callers change directly.
 */
package security.telvevik.com.commonlib.notification;

public class IntHolder
{
	public int value;

	public IntHolder(int value)
	{
		super();
		this.value = value;
	}
}
