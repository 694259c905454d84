package com.bralador.thor.parameters;

/**
 * One named user parameter value: Boolean, Double or String as read from the user JSON.
 */
public class UserParameter<T>
{
	private final String name;
	private final T value;

	public UserParameter(String name, T value)
	{
		this.name = name;
		this.value = value;
	}

	public String name()
	{
		return name;
	}

	public T getValue()
	{
		return value;
	}
}
