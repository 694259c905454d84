/*
 * Holds one named integer setting with optional bounds, default, current value, index and version;
 * every field but the name is a nullable Integer. The constructor starts the current value at the
 * default, setValue accepts a value only inside the bounds, and update merges in another parameter
 * of the same name by copying just its non-null fields.
 */
package com.bralador.thor.parameters;

import com.bralador.thor.parsers.ThorParameterException;

public class ThorAppParameter
{
	private final String name;
	private Integer min;
	private Integer max;
	private Integer defaultValue;
	private Integer value;
	private Integer index;
	private Integer version;

	public ThorAppParameter(String name, Integer index, Integer min, Integer max, Integer defaultValue, Integer version)
	{
		this.name = name;
		this.min = min;
		this.max = max;
		this.defaultValue = defaultValue;
		this.value = defaultValue;
		this.index = index;
		this.version = version;
	}

	public void setValue(int value) throws ThorParameterException
	{
		// Both bounds are inclusive and auto-unboxed, so min and max must be non-null before this
		// is called; with min 0 and max 10, the values 0 and 10 pass and 11 throws.
		if (value < min())
		{
			throw new ThorParameterException(String.format("The specified value %d for %s is less than the minimum %d", value, name(), min()));
		}
		if (value > max())
		{
			throw new ThorParameterException(String.format("The specified value %d for %s is larger than the maximum %d", value, name(), max()));
		}
		this.value = value;
	}

	public void update(ThorAppParameter newParameter) throws ThorParameterException
	{
		if (!newParameter.name().equals(name()))
		{
			throw new ThorParameterException(String.format("Can not merge two parameters of different name (%s %s)", newParameter.name(), name()));
		}
		if (newParameter.index() != null)
		{
			index = newParameter.index();
		}
		if (newParameter.max() != null)
		{
			max = newParameter.max();
		}
		if (newParameter.min() != null)
		{
			min = newParameter.min();
		}
		if (newParameter.defaultValue() != null)
		{
			defaultValue = newParameter.defaultValue();
			// A new default also replaces the current value, discarding an earlier setValue; it is
			// not checked against the bounds.
			value = defaultValue;
		}
		if (newParameter.version() != null)
		{
			version = newParameter.version();
		}
	}

	public String name()
	{
		return name;
	}

	public Integer min()
	{
		return min;
	}

	public Integer max()
	{
		return max;
	}

	public Integer defaultValue()
	{
		return defaultValue;
	}

	public Integer value()
	{
		return value;
	}

	public Integer index()
	{
		return index;
	}

	public Integer version()
	{
		return version;
	}

	@Override
	public String toString()
	{
		return "name=" + name + ", index=" + index + ", version=" + version + ", min=" + min + ", max=" + max + ", def=" + defaultValue + ", current value=" + value;
	}

}
