/*
 * Mutable pair of a name and a boxed Integer value.
 */
package com.bralador.javacomm.bt;

public class Parameter
{
	public String name;
	public Integer val;

	public Parameter(String name, Integer val)
	{
		this.name = name;
		this.val = val;
	}
}
