/*
 * Standalone generator run through main that prints Android dimen resource lines for every half-dp
 * value from 0 to 1024.
 */
package com.solritor.phone.util;

import java.text.DecimalFormat;

public class DimensUtil{

  private static void testDimen() {
    // ".0" keeps one decimal place, so 2.5 prints as <dimen name="space_2.5dp">2.5dp</dimen>.
    DecimalFormat decimalFormat = new DecimalFormat(".0");
    for(float dpValue = 0f; dpValue <= 1024f ;dpValue += .5f){
      String text = decimalFormat.format(dpValue);
      String string = "<dimen name=\"space_"+text+"dp\">"+text+"dp</dimen>\n";
      System.out.println(string);
    }
  }

  public static void main(String[] args){
    testDimen();
  }
}
