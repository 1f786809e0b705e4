/*
 * Serializable bubble state: a byte colour code and a marked flag.
 */
package cyvatro.bubble.breaker.dual.model;

import java.io.Serializable;

public class Bubble implements Serializable{
	
	public byte color = 0;
	public boolean marked = false;

}
