/*
 * Turns an info element of a script into a ScriptTemplate. It first checks the element's
 * attributes, then copies the recognised ones into local settings and rejects any other attribute
 * unless its prefix is "other". It then builds a script prologue that opens an element named like
 * the source tag and carries those settings as attributes. The element's own content becomes the
 * body, and the closing tags complete the template. execute only marks the element's position and
 * enters and leaves the writer, while getScript exposes the template that the constructor built.
 */
package MiraRio;

import java.util.Enumeration;
import java.util.Hashtable;

public class InfoScriptBuilder implements ScriptAction
{
    /**
     * These are the tag spellings accepted as an info element; the resolved spelling becomes this
     * action's name and the name of the generated element.
     */
    static final TagAliases INFO_KEYWORDS = new TagAliases(
            "info", "rsb:info", "api:info", "arc:info"
    );
    private String name = null;

    private ScriptTemplate script = null;
    private ScriptElement source;

    public InfoScriptBuilder(ScriptElement sourceEl) throws ScriptException
    {
        this.source = sourceEl;
        this.name = INFO_KEYWORDS.resolve(sourceEl);
        // Every setting left unset is written as an empty attribute, except treatas, which
        // defaults to list.
        String desc = "", keywords = "", title = "", tabtype = "list", baseurl = "",
               properties = "";
        // validate is tri-state: -1 means the attribute was absent, 1 means it was "true" in any
        // case, and any other value gives 0.
        int validate = -1;
        String compileoptions = "";
        String connection = "";
        String restrictuser = "";
        String restrictrole = "";
        Hashtable otherAttrs = new Hashtable();
        // validate all attributes
        AttributeValidator.validate(this.source.getAttributeList());
        ScriptAttribute attr;
        String aname, avalue;
        // The first matching test wins. desc, title and url are matched as case-sensitive
        // prefixes, so "description" or "urlbase" are accepted. The others are compared in lower
        // case, and prop is a prefix, so both "properties" and "props" set properties.
        for (Enumeration e = this.source.attributes.elements(); e.hasMoreElements(); )
        {
            attr = (ScriptAttribute) e.nextElement();
            aname = attr.getName();
            avalue = attr.getValue();
            if      (aname.startsWith("desc"      )) desc         = avalue;
            else if (aname.startsWith("title"     )) title        = avalue;
            else if (aname.startsWith("url"       )) baseurl      = avalue;
            else if (aname.toLowerCase().equals("treatas"     )) tabtype      = avalue;
            else if (aname.toLowerCase().equals("keywords"    )) keywords     = avalue;
            else if (aname.toLowerCase().startsWith("prop"      )) properties   = avalue;
            else if (aname.toLowerCase().equals("validate"    )) validate     = (avalue.toLowerCase().equals("true") ? 1 : 0);
            else if (aname.toLowerCase().equals("compileoptions" )) compileoptions   = avalue;
            else if (aname.toLowerCase().equals("connection"  )) connection    = avalue;
            else if (aname.toLowerCase().equals("restrictuser")) restrictuser  = avalue;
            else if (aname.toLowerCase().equals("restrictrole")) restrictrole  = avalue;
            else if (attr.getPrefix().equals("other"      )) otherAttrs.put("other:" + aname, avalue);
            else throw new ScriptException(getName(),
                    "Attribute " + aname + " is not recognized by Info keyword.", this.source);
        }
        // The default namespace and the api and rsb prefixes are all bound to the same URI, so all
        // three element forms resolve alike.
        String currNS = "http://www.rssbus.com/ns?RsbOps/v2/";
        StringBuilder infoPrologue = new StringBuilder();
        infoPrologue.append("<rsb:script xmlns=\"").append(currNS)
                    .append("\" xmlns:api=\"").append(currNS)
                    .append("\" xmlns:rsb=\"").append(currNS)
                    .append("\" xmlns:other=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" >");
        // Each attribute is appended as name="value; its closing quote comes from the next append,
        // and the final one is closed at the trailing quote below.
        infoPrologue.append("<").append(getName()).append(" description=\"").append(desc);
        infoPrologue.append("\" keywords=\"").append(keywords);
        infoPrologue.append("\" title=\"")   .append(title);
        infoPrologue.append("\" treatas=\"") .append(tabtype);
        infoPrologue.append("\" url=\"")     .append(baseurl);
        infoPrologue.append("\" properties=\"").append(properties);
        infoPrologue.append("\" compileoptions=\"") .append(compileoptions);
        infoPrologue.append("\" connection=\"") .append(connection);
        infoPrologue.append("\" restrictuser=\"") .append(restrictuser);
        infoPrologue.append("\" restrictrole=\"") .append(restrictrole);
        String attrName;
        // Hashtable enumeration order is not defined, so extra other: attributes may appear in any
        // order.
        for (Enumeration oe = otherAttrs.keys(); oe.hasMoreElements(); )
        {
            attrName = (String)oe.nextElement();
            infoPrologue.append("\" ").append(attrName).append("=\"").append((String)otherAttrs.get(attrName));
        }
        infoPrologue.append("\" ");
        // validate is emitted only when the source gave it, so an absent attribute stays absent
        // rather than becoming false.
        if (validate != -1)
        {
            infoPrologue.append("validate=\"").append(validate == 1 ? "true" : "false").append("\" ");
        }

        infoPrologue.append(">");

        this.script = new ScriptTemplate(getName(),
                FeedUtils.resolveLocation(this.source.owner.location));
        // An empty or absent body is passed as null. The closing parts rebuild
        // "</name></rsb:script>" around it.
        this.script.setParts(infoPrologue.toString(),
               (this.source.content != null && this.source.content.length() > 0) ? this.source.content.toString() : null,
                "</", getName(), "></rsb:script>");
    }

    @Override
    public void execute (FeedWriter writer) throws DataSourceException
    {
        writer.setPosition(this.source.position);
        writer.enter(this);
        writer.exit(this);
    }

    public ScriptTemplate getScript()
    {
        return this.script;
    }

    public String getName()
    {
        return name;
    }
}
