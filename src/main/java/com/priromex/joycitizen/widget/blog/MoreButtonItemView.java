/*
 * Declares an empty class with no fields or methods.
 */
package com.priromex.joycitizen.widget.blog;

public class MoreButtonItemView {

}
