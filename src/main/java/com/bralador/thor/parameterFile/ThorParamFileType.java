/*
 * Maps each parameter file type to the integer code written into the file header.
 */
package com.bralador.thor.parameterFile;

public enum ThorParamFileType
{
	THOR_PARAM_FILE_TYPE_0_FULL (0),
	THOR_PARAM_FILE_TYPE_1_KEEP_EXISTING (1),
	THOR_PARAM_FILE_TYPE_2_RESET_EXISTING (2);
	
	private final int value;
	
	ThorParamFileType(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return this.value;
	}
}
