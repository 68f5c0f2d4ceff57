/*
 * Builds the editor page as one HTML string. Stylesheets come first, then the editor div, then an
 * inline script that defines RE and its listeners, then any extra scripts, and last a script that
 * reports onLoaded. Because of that order, extra scripts can use RE, and onLoaded fires only after
 * every script before it has run. BASE_URL is the base to load the page with, so relative asset
 * paths resolve under the app's assets.
 */
package com.fendanix.hiibook.widgets.richeditor;

import org.json.JSONObject;

import java.util.List;

/**
 * The page both rich text editors show in their WebView: one contenteditable body driven by a
 * small script, window.RE. The script reports to the Java object registered as "AndroidEditor":
 * onLoaded(), onContentChanged(html) after every change, and onStateChanged(commands) with the
 * comma-separated formatting commands active at the cursor.
 */
public final class EditorPage {

    public static final String BRIDGE_NAME = "AndroidEditor";
    public static final String BASE_URL = "file:///android_asset/";

    private EditorPage() {
    }

    /** A JavaScript string literal holding the text. */
    public static String quote(String text) {
        // JSON quoting escapes quotes, backslashes and control characters and adds the surrounding
        // quotes, so the result can be placed in a script call; null becomes the empty-string
        // literal.
        return JSONObject.quote(text == null ? "" : text);
    }

    /**
     * The page. allowedAttributes is a JSON object {tag: [attribute, ...]}: on set content, those
     * tags keep only the listed attributes.
     */
    public static String build(List<String> cssUrls, List<String> jsUrls, String allowedAttributes) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">");
        if (cssUrls != null) {
            for (String css : cssUrls) {
                sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(css).append("\">");
            }
        }
        // The :empty:before rule shows the placeholder attribute while the editor holds nothing,
        // and max-width keeps inserted images within the page width.
        sb.append("<style>html,body{margin:0;padding:0;}#editor{outline:0;min-height:1em;"
                + "word-wrap:break-word;}#editor:empty:before{content:attr(placeholder);color:#999;}"
                + "img{max-width:100%;}</style>");
        sb.append("</head><body><div id=\"editor\" contenteditable=\"true\"></div><script>");
        // allowedAttributes is placed into the script as source code, so it must be a valid
        // JavaScript object literal; null gives {}, which leaves clean nothing to do.
        sb.append("var RE={};RE.allowed=").append(allowedAttributes == null ? "{}" : allowedAttributes).append(";");
        sb.append("RE.editor=document.getElementById('editor');");
        sb.append("RE.bridge=window.").append(BRIDGE_NAME).append(";");
        // Each change sends the full innerHTML and then reports the formatting state again.
        sb.append("RE.changed=function(){if(RE.bridge){RE.bridge.onContentChanged(RE.editor.innerHTML);}"
                + "RE.state();};");
        // For each listed tag, removes every attribute not in its list; it walks the attributes
        // backwards because removal shifts the live collection. Tags that are not listed keep all
        // their attributes. For example, {img:['src']} strips alt and style from every img.
        sb.append("RE.clean=function(){for(var tag in RE.allowed){var keep=RE.allowed[tag];"
                + "var els=RE.editor.getElementsByTagName(tag);for(var i=0;i<els.length;i++){"
                + "var el=els[i];for(var j=el.attributes.length-1;j>=0;j--){"
                + "var name=el.attributes[j].name;if(keep.indexOf(name)<0){el.removeAttribute(name);}}}}};");
        // Cleaning runs only here, so HTML added by insertHtml or by typing keeps its attributes.
        sb.append("RE.setHtml=function(html){RE.editor.innerHTML=html;RE.clean();RE.changed();};");
        sb.append("RE.getHtml=function(){return RE.editor.innerHTML;};");
        sb.append("RE.setPlaceholder=function(text){RE.editor.setAttribute('placeholder',text);};");
        sb.append("RE.setFontSize=function(size){RE.editor.style.fontSize=size+'px';};");
        sb.append("RE.setHeight=function(size){RE.editor.style.minHeight=size+'px';};");
        sb.append("RE.setPadding=function(l,t,r,b){var s=RE.editor.style;s.paddingLeft=l+'px';"
                + "s.paddingTop=t+'px';s.paddingRight=r+'px';s.paddingBottom=b+'px';};");
        // styleWithCSS makes the colour a style attribute rather than a font tag.
        sb.append("RE.setTextColor=function(color){document.execCommand('styleWithCSS',false,true);"
                + "document.execCommand('foreColor',false,color);RE.changed();};");
        // Focuses first so the command applies to the editor's selection; a missing value is
        // passed as null.
        sb.append("RE.exec=function(cmd,value){RE.editor.focus();"
                + "document.execCommand(cmd,false,value===undefined?null:value);RE.changed();};");
        sb.append("RE.insertHtml=function(html){RE.exec('insertHTML',html);};");
        sb.append("RE.focus=function(){RE.editor.focus();};");
        sb.append("RE.blur=function(){RE.editor.blur();};");
        // Joins with commas each command the browser reports as on at the cursor and skips any
        // command whose query throws; bold text in a centred line gives bold,justifyCenter.
        sb.append("RE.state=function(){var cmds=['bold','italic','underline','strikeThrough',"
                + "'insertOrderedList','insertUnorderedList','justifyLeft','justifyCenter','justifyRight'];"
                + "var on=[];for(var i=0;i<cmds.length;i++){try{if(document.queryCommandState(cmds[i]))"
                + "{on.push(cmds[i]);}}catch(e){}}if(RE.bridge){RE.bridge.onStateChanged(on.join(','));}};");
        // Typing reports the content; keys and clicks, which can move the cursor without changing
        // the content, report only the state.
        sb.append("RE.editor.addEventListener('input',RE.changed);");
        sb.append("RE.editor.addEventListener('keyup',RE.state);");
        sb.append("RE.editor.addEventListener('click',RE.state);");
        sb.append("</script>");
        if (jsUrls != null) {
            for (String js : jsUrls) {
                sb.append("<script src=\"").append(js).append("\"></script>");
            }
        }
        // Placed last in the body, so onLoaded fires after RE and any extra scripts exist.
        sb.append("<script>if(RE.bridge){RE.bridge.onLoaded();}</script>");
        sb.append("</body></html>");
        return sb.toString();
    }
}
