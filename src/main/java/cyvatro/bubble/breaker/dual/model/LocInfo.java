/*
 * Serializable cell position with a color. The two-argument constructor leaves color at 1, and the
 * blck fields keep their -1 and 0 defaults.
 */
package cyvatro.bubble.breaker.dual.model;

import java.io.Serializable;

public class LocInfo implements Serializable {
	public byte r;
	public byte c;
	public byte color = 1;
	
	public byte blck_r = -1;
	public byte blck_c = -1;
	public int  blckSize = 0;
	
	public LocInfo (byte r, byte c, byte color)
	{
		this.r = r;
		this.c = c;
		this.color = color;
	}
	
	public LocInfo (byte r, byte c)
	{
		this.r = r;
		this.c = c;		
	}

}
