/*
 * Static purchase choice: paymentId picks which star pack paymentActivity requests.
 */
package com.hg.cloudsandsheep;

public class  paymentInform {
	
	static public int paymentId;
	static public int[] productCount = new int[]{ 300, 1000, 1000 } ;
	
}
