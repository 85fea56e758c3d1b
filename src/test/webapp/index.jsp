<%@ page contentType="text/plain; charset=UTF-8" %>
<%@ taglib uri="http://cj.com/sms" prefix="sms" %>
<sms:sendSms script="${param.script}" response="reply">
  <sms:setParam name="to" value="${param.to}"/>
  <sms:setParam name="text" value="${param.text}"/>
</sms:sendSms>
<%= reply %>
