/*
 * Renders one form input for a single parameter, looked up by key in a UserInputParameters object.
 * doStartTag fetches the parameter, builds the Struts property name formkey(index) and sets the
 * onchange handler from whether other parameters depend on this one. It then picks a writer helper
 * by data type, or else by display type. Each helper creates Struts html tags with this tag as
 * parent and the same pageContext, runs their start and end calls by hand, and lets them write to
 * the page output; the time, date-time and radio helpers also write raw HTML. doStartTag
 * overwrites the onchange field, so after a render it holds the result of the dependency check
 * rather than the value that was set.
 */
package com.brinorix.util;

import com.brinorix.mi.interfaces.UserInputParameters;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Category;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.OptionTag;
import org.apache.struts.taglib.html.PasswordTag;
import org.apache.struts.taglib.html.RadioTag;
import org.apache.struts.taglib.html.SelectTag;
import org.apache.struts.taglib.html.TextTag;

public class ParameterTag
    extends TagSupport
{
    public static final String
        cvsId = "$Id: ParameterTag.java,v 1.8 2012/09/07 03:38:24 devuser Exp $";

    private static final Category logger =
        Category.getInstance(DateTag.class);
    
    /**
     * Source of parameter definitions; it must be set before doStartTag, which throws a
     * JspException when it is null.
     */
    private UserInputParameters input = null;
    /**
     * Parameter key looked up in input; it is also part of the default index when formindex is
     * absent.
     */
    private String key = null;
    /**
     * Current value, read only by the date and time renderers to prefill their extra inputs;
     * writeTime parses its toString form.
     */
    private Object value = null;
    /**
     * Form bean name passed to every generated Struts tag when non-null; when null, setName is
     * never called on them.
     */
    private String form = null;
    private String formkey = null;
    /**
     * Index inside the mapped form property; when null, doStartTag builds one from the input's
     * class name and the key.
     */
    private String formindex = null;
    private String fields = null;
    private String fieldProperty = null;
    private String fieldLabelProperty = null;
    /**
     * Page-scope attribute name of the KeyValuePair collection used by data type 101.
     */
    private String giscachefields = null;
    /**
     * Numeric suffix for raw HTML names and ids (uipdate-, uipcal-, uiptime-, uiprad-); separate
     * from formindex. With the default -1, a time field is named uiptime--1-h.
     */
    private int index = -1;
    private String onchange = null;
    private String style = null;
    /**
     * When true, data type 100 selects get a leading placeholder option with value -1.
     */
    private boolean addSelect = false;
    
    /**
     * Renders a select bound to fieldKey and nests one OptionTag per pair, where element 0 is the
     * option value and element 1 its label. The style argument becomes the CSS class and the style
     * field the inline style. A null list yields an empty select; a null element 0 throws a
     * NullPointerException.
     */
    private void writeSelectArray(Writer writer, String fieldKey, String style,
            List<Object[]> pairs)
        throws IOException, JspException
    {
        SelectTag st = new SelectTag();
        if (form != null) st.setName(form);
        st.setProperty(fieldKey);
        st.setStyleClass(style);
        st.setStyle(this.style);
        st.setOnchange(onchange);
        st.setPageContext(pageContext);
        st.setParent(this);
        // The select's start is written before any option and its end after the loop, so the
        // options land inside it.
        st.doStartTag();
        
        if (pairs != null)
        {
            Object name = null;
            Object value = null;
            for (Object[] os: pairs)
            {
                OptionTag ot = new OptionTag();
                ot.setValue(os[0].toString());
                ot.setPageContext(pageContext);
                ot.setParent(st);
                ot.doStartTag();
                
                // pushBody sends pageContext output into a fresh BodyContent, so the label is
                // captured for the option; the label stays empty when element 1 is null.
                BodyContent body = pageContext.pushBody();
                if (os[1] != null) body.write(os[1].toString());
                
                ot.setBodyContent(body);
                ot.doAfterBody();
                // popBody must come before doEndTag so the option's markup is written to the
                // enclosing writer, not to the captured body.
                pageContext.popBody();
                ot.doEndTag();
            }
        }
        
        st.doEndTag();
    }

    /**
     * Same sequence as writeSelectArray, except each KeyValuePair supplies the option value from
     * its key and the label from its value.
     */
    private void writeSelectPairs(Writer writer, String fieldKey, String style,
            Collection<KeyValuePair> pairs)
        throws IOException, JspException
    {
        SelectTag st = new SelectTag();
        if (form != null) st.setName(form);
        st.setProperty(fieldKey);
        st.setStyleClass(style);
        st.setStyle(this.style);
        st.setOnchange(onchange);
        st.setPageContext(pageContext);
        st.setParent(this);
        st.doStartTag();
        
        if (pairs != null)
        {
            Object name = null;
            Object value = null;
            for (KeyValuePair pair: pairs)
            {
                OptionTag ot = new OptionTag();
                ot.setValue(pair.getKey());
                ot.setPageContext(pageContext);
                ot.setParent(st);
                ot.doStartTag();
                
                BodyContent body = pageContext.pushBody();
                if (pair.getValue() != null)
                    body.write(pair.getValue().toString());
                
                ot.setBodyContent(body);
                ot.doAfterBody();
                pageContext.popBody();
                ot.doEndTag();
            }
        }
        
        st.doEndTag();
    }
    
    /**
     * Emits a hidden field bound to fieldKey, then a DateTag whose field names and calendar id
     * come from index; for example, index 3 gives uipdate-3-d, uipdate-3-m, uipdate-3-y and
     * uipcal-3. A null value is passed to the DateTag as an empty string.
     */
    private void writeHidden(Writer writer, String fieldKey)
        throws IOException, JspException
    {
        HiddenTag h = new HiddenTag();
        if (form != null) h.setName(form);
        h.setProperty(fieldKey);
        h.setPageContext(pageContext);
        h.setParent(this);
        h.doStartTag();
        h.doEndTag();
        
        DateTag dt = new DateTag();
        dt.setForm(form);
        dt.setDfield("uipdate-"+index+"-d");
        dt.setMfield("uipdate-"+index+"-m");
        dt.setYfield("uipdate-"+index+"-y");
        dt.setCalid("uipcal-"+index);
        dt.setValue((value == null) ? "" : value.toString());
        dt.setPageContext(pageContext);
        dt.setParent(this);
        dt.doStartTag();
    }
    
    /**
     * Writes one radio per option, each followed by a label element whose for attribute matches
     * the radio's id uiprad-index-i; for example, index 2 and the third option give uiprad-2-2.
     * The onchange handler is attached as onclick. pairs and both elements of each entry must be
     * non-null, or a NullPointerException follows.
     */
    private void writeRadios(Writer writer, String fieldKey, List<Object[]> pairs)
        throws IOException, JspException
    {
        Object label = null;
        Object value = null;
        for (int i = 0; i < pairs.size(); ++i)
        {
            Object[] os = pairs.get(i);
            
            String id = "uiprad-"+index+"-"+i;
            
            RadioTag rt = new RadioTag();
            if (form != null) rt.setName(form);
            rt.setProperty(fieldKey);
            rt.setOnclick(onchange);
            rt.setStyleId(id);
            rt.setValue(os[0].toString());
            rt.setPageContext(pageContext);
            rt.setParent(this);
            rt.doStartTag();
            rt.doEndTag();
            
            writer.write(" <label for=\"");
            writer.write(id);
            writer.write("\">");
            writer.write(os[1].toString());
            writer.write("</label>\n");
        }
    }
    
    /**
     * Text input bound to fieldKey, with CSS class from the argument and inline style from the
     * field.
     */
    private void writeText(String fieldKey, String style)
        throws IOException, JspException
    {
        TextTag text = new TextTag();
        if (form != null) text.setName(form);
        text.setProperty(fieldKey);
        text.setStyleClass(style);
        text.setStyle(this.style);
        text.setPageContext(pageContext);
        text.setParent(this);
        text.doStartTag();
        text.doEndTag();
    }
    
    /**
     * Password input built the same way as writeText.
     */
    private void writePassword(String fieldKey, String style)
        throws IOException, JspException
    {
        PasswordTag text = new PasswordTag();
        if (form != null) text.setName(form);
        text.setProperty(fieldKey);
        text.setStyleClass(style);
        text.setStyle(this.style);
        text.setPageContext(pageContext);
        text.setParent(this);
        text.doStartTag();
        text.doEndTag();
    }
    
    /**
     * Splits value at its first two colons into hours, minutes and seconds; "09:05:30" gives 9, 5
     * and 30, because parseInt drops the leading zeros. Any failure (null value, a missing colon,
     * or non-numeric parts) leaves all three blank. A hidden field bound to fieldKey follows, then
     * three raw two-character inputs named uiptime-index-h, -m and -s.
     */
    private void writeTime(String fieldKey)
        throws IOException, JspException
    {
        String hour = "";
        String minute = "";
        String second = "";
        
        try
        {
            String time = value.toString();
            int sep1 = time.indexOf(':');
            // With no colon, sep1 is -1 and substring(0, -1) throws; with only one colon, sep2 is
            // -1. In both cases the catch below leaves the parts blank.
            int sep2 = time.indexOf(':', sep1+1);
            
            int h = Integer.parseInt(time.substring(0, sep1));
            int m = Integer.parseInt(time.substring(sep1+1, sep2));
            int s = Integer.parseInt(time.substring(sep2+1));
            
            hour = String.valueOf(h);
            minute = String.valueOf(m);
            second = String.valueOf(s);
        }
        catch (Exception e)
        {
        }
        
        HiddenTag ht = new HiddenTag();
        if (form != null) ht.setName(form);
        ht.setProperty(fieldKey);
        ht.setPageContext(pageContext);
        ht.setParent(this);
        ht.doStartTag();
        ht.doEndTag();
        
        // These raw inputs are not bound to the form bean; their values come only from the parsed
        // value field.
        JspWriter writer = pageContext.getOut();
        writer.write("<input type=\"text\" name=\"uiptime-");
        writer.write(String.valueOf(index));
        writer.write("-h\" size=\"2\" maxlength=\"2\" value=\"");
        writer.write(hour);
        writer.write("\" class=\"i4tinybox\" /> : "
            + "<input type=\"text\" name=\"uiptime-");
        
        writer.write(String.valueOf(index));
        writer.write("-m\" size=\"2\" maxlength=\"2\" value=\"");
        writer.write(minute);
        writer.write("\" class=\"i4tinybox\" /> : "
            + "<input type=\"text\" name=\"uiptime-");
        
        writer.write(String.valueOf(index));
        writer.write("-s\" size=\"2\" maxlength=\"2\" value=\"");
        writer.write(second);
        writer.write("\" class=\"i4tinybox\" /><br />(HH:MM:SS)\n");
    }

    /**
     * Single text input with a fixed i4longbox class, followed by a plain-text format hint.
     */
    private void writeDateTime(String fieldKey)
        throws IOException, JspException
    {
        TextTag text = new TextTag();
        if (form != null) text.setName(form);
        text.setProperty(fieldKey);
        text.setStyleClass("i4longbox");
        text.setStyle(this.style);
        text.setPageContext(pageContext);
        text.setParent(this);
        text.doStartTag();
        text.doEndTag();
        
        pageContext.getOut().write(
            "<br />(YYYY-MM-DD HH:MM:SS)\n");
    }

    /**
     * Returns SKIP_BODY, so any tag body is ignored. Throws a JspException when input is null or
     * the key is unknown. Data types 100, 101 and 16 take priority; only otherwise is the display
     * type consulted.
     */
    public int doStartTag()
        throws JspException
    {
        if (input == null)
            throw new JspException("input is null");
        
        UserInputParameters.Parameter p = input.getParameter(key);
        if (p == null)
            throw new JspException("Parameter not found");
        
        // This local shadows the index field. Example: formkey "params", no formindex, input class
        // a.B and key "region" give params(a.B|region).
        String index = formindex;
        if (index == null)
        {
            index = input.getClass().getName()+"|"+key;
        }
        
        String fullkey = formkey+"("+index+")";
        // When other parameters depend on this one, the default on_submit('refresh') is used
        // unless a handler was given. Otherwise onchange is cleared, even if the page set one.
        if (input.hasDependentParameters(p.getUniqueKey()))
        {
            if (onchange == null)
            {
                onchange = "on_submit('refresh');";
            }
        }
        else
        {
            onchange = null;
        }
        
        // select built from the bean collection named by "fields"
        if (p.getDataType() == 100)
        {
            // Read from page scope only.
            Collection cz = (Collection)pageContext.getAttribute(fields);
            List<Object[]> list = new ArrayList<Object[]>();
            
            Object key = null;
            
            // The placeholder is added before the beans, so it is always first; its label is the
            // mi.text.select resource wrapped in dashes.
            if (addSelect)
            {
                
                Object[] objs = new Object[2];
                
                objs[0] = -1;
                objs[1] = " - - "+UtilString.getResourceString(
                    "mi.text.select")+" - - ";
                
                list.add(objs);
            }
            
            // BeanUtils.getProperty returns each property in string form; a failure on any bean
            // aborts the whole tag with a JspException carrying the cause.
            for (Object o: cz)
            {
                Object[] objs = new Object[2];
                
                try
                {
                    objs[0] = org.apache.commons.beanutils.BeanUtils.getProperty(
                        o, fieldProperty);
                }
                catch (Exception e1)
                {
                    throw new javax.servlet.jsp.JspException(
                        "Error getting fieldProperty: "+e1, e1);
                }
                
                try
                {
                    objs[1] = org.apache.commons.beanutils.BeanUtils.getProperty(
                        o, fieldLabelProperty);
                }
                catch (Exception e1)
                {
                    throw new javax.servlet.jsp.JspException(
                        "Error getting fieldLabelProperty: "+e1, e1);
                }
                
                list.add(objs);
            }
            
            try
            {
                writeSelectArray(pageContext.getOut(),
                    fullkey, "i4longbox", list);
            }
            catch (Exception e)
            {
                throw new JspException(
                    "Error writing field select: "+e, e);
            }
        }
        // select built from the key/value pairs named by "giscachefields"
        else if (p.getDataType() == 101)
        {
            // Page-scope lookup with an unchecked cast; a null collection renders an empty select.
            Collection<KeyValuePair> cz =
                (Collection<KeyValuePair>)pageContext.getAttribute(
                giscachefields);
            
            try
            {
                writeSelectPairs(pageContext.getOut(),
                    fullkey, "i4longbox", cz);
            }
            catch (Exception e)
            {
                throw new JspException(
                    "Error writing field select: "+e, e);
            }
        }
        // password field
        else if (p.getDataType() == 16)
        {
            try
            {
                writePassword(fullkey, "i4medbox");
            }
            catch (Exception e)
            {
                throw new JspException(
                    "Error writing field select: "+e, e);
            }
        }
        else
        {
            JspWriter writer = pageContext.getOut();
            
            try
            {
                // Display types 1 to 5 differ only in CSS class; 7 and 13 both render radios; any
                // unlisted type writes nothing.
                switch (p.getDisplayType())
                {
                    case 6:
                        writeSelectArray(writer, fullkey, "i4longbox",
                            p.getOptions());
                        break;
                    
                    case 1:
                        writeText(fullkey, "i4tinybox");
                        break;
                        
                    case 2:
                        writeText(fullkey, "i4shortbox");
                        break;
                        
                    case 3:
                        writeText(fullkey, "i4medbox");
                        break;
                        
                    case 4:
                        writeText(fullkey, "i4med2box");
                        break;
                        
                    case 5:
                        writeText(fullkey, "i4longbox");
                        break;
                        
                    case 7:
                    case 13:
                        writeRadios(writer, fullkey, p.getOptions());
                        break;
                        
                    case 8:
                        writeHidden(writer, fullkey);
                        break;
                        
                    case 9:
                        writeTime(fullkey);
                        break;
                        
                    case 10:
                        writeDateTime(fullkey);
                        break;
                }
            }
            catch (JspException e)
            {
                // A JspException is rethrown unchanged so it is not wrapped twice; any other
                // exception is wrapped with its cause.
                throw e;
            }
            catch (Exception e)
            {
                throw new JspException("Error: "+e, e);
            }
        }
        
        return SKIP_BODY;
    }

    @Override
    public int doEndTag()
        throws JspException
    {
        // Always continues evaluating the rest of the page.
        return EVAL_PAGE;
    }
    
    public UserInputParameters getInput()
    {
        return input;
    }
    
    public void setInput(UserInputParameters input)
    {
        this.input = input;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public Object getValue()
    {
        return value;
    }
    
    public void setValue(Object value)
    {
        this.value = value;
    }
    
    public String getFormkey()
    {
        return formkey;
    }
    
    public void setFormkey(String formkey)
    {
        this.formkey = formkey;
    }

    public String getFields()
    {
        return fields;
    }

    public void setFields(String fields)
    {
        this.fields = fields;
    }

    public String getFieldProperty()
    {
        return fieldProperty;
    }

    public void setFieldProperty(String fieldProperty)
    {
        this.fieldProperty = fieldProperty;
    }

    public String getFieldLabelProperty()
    {
        return fieldLabelProperty;
    }

    public void setFieldLabelProperty(String fieldLabelProperty)
    {
        this.fieldLabelProperty = fieldLabelProperty;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getOnchange()
    {
        return onchange;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public String getFormindex()
    {
        return formindex;
    }

    public void setFormindex(String formindex)
    {
        this.formindex = formindex;
    }

    public String getForm()
    {
        return form;
    }

    public void setForm(String form)
    {
        this.form = form;
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public String getGiscachefields()
    {
        return giscachefields;
    }

    public void setGiscachefields(String giscachefields)
    {
        this.giscachefields = giscachefields;
    }

    public void setAddSelect(boolean b)
    {
        addSelect = b;
    }
    
    public boolean isAddSelect()
    {
        return addSelect;
    }
}
