/*
 * Builds an enabled TMLScript snippet named if-block, with the $CURSOR$ marker in the condition
 * and $SELECTION$ tab-indented in the body.
 */
package de.taldanix.eclipse.editors.tmlscript.snippets;

import de.taldanix.eclipse.editors.models.Snippet;

public class IFSnippet extends Snippet{
    
    public IFSnippet() {
        
        StringBuffer code = new StringBuffer();
        code.append("if ($CURSOR$) {");
        code.append("\n");
        code.append("\t$SELECTION$");
        code.append("\n");
        code.append("};");
        
        setCode(code.toString());
        setName("if-block");
        setDescription("creates an if statement");
        setContext("TMLScript");
        setEnabled(true);
    }
    

}
