/*
 * Tells the JSP translator to declare a String scripting variable named by the tag's response
 * attribute, visible after the tag ends; without that attribute no variable is declared.
 */
package com.cj.sms;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo
{
    public VariableInfo[] getVariableInfo(TagData tagData)
    {
        String response = tagData.getAttributeString("response");
	if (response == null) {
            return null;
	}else{
            VariableInfo vi =
                 new VariableInfo(response, "java.lang.String", true, VariableInfo.AT_END);
            return new VariableInfo[]{vi};
	}
    }
}
