/*
 * Checks strings by full-match regex: person IDs as 15 or 18 digits, or 17 digits then x or X;
 * member IDs as exactly 10 digits; a null argument throws NullPointerException.
 */
package com.raldavik.sjlh.app.usercenter.utils;

public class IDCard {
    
    public static boolean personIdValidation(String text) { 
        String regx = "[0-9]{17}x"; 
        String reg1 = "[0-9]{17}X"; 
        String regex = "[0-9]{15}"; 
        String reg = "[0-9]{18}"; 
        return text.matches(regx) || text.matches(reg1) || text.matches(regex) 
              || text.matches(reg);
    }  
    
    public static boolean memberIdValidation(String cardNo) { 
        String regx = "[0-9]{10}"; 
        return cardNo.matches(regx);
    }  
   
}
