package com.priromex.joycitizen.common.arch;

/**
 * Checked exception for a picture rejected as too large.
 */
public class PictureTooLargeException extends Exception {
	
	private static final long serialVersionUID = 561558006162874740L;


}
