/*
 * Nested tag that passes one name/value pair to the nearest enclosing sendSms when it ends, then
 * clears its own fields so the handler can be reused.
 */
package com.cj.sms;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class setParam extends TagSupport
{
    PageContext pageContext;

    private String name = null;
    private String value = null;

    // name property
    public void setName( String s ) {
        name = s;
    }
    public String getName(){
        return name;
    }

    // value property
    public void setValue( String v ) {
        value = v;
    }
    public String getValue() {
        return value;
    }

    public void setPageContext( PageContext pageContext ) {
        this.pageContext = pageContext;
    }

    // the action itself
    public int doEndTag() throws JspException
    {
        // search up the chain of ancestors, looking for the enclosing sendSms tag.
        sendSms parent = (sendSms)findAncestorWithClass( this, sendSms.class );
        // Used outside any sendSms body, the tag stops the page with this error.
        if( parent == null ) {
            throw new JspException( "Could not find ancestor sendSms" );
        }else{
            // Hashtable rejects null keys and values, so a tag missing name or value fails here
            // with NullPointerException.
            parent.setParam( name, value );
        }
        dropData();

        return EVAL_PAGE;
    }

    // clean up
    public void release() {
        dropData();
    }

    private void dropData(){
        name = null;
        value = null;
    }

}
