/*
 * Builds an enabled TMLScript snippet that puts $SELECTION$ in a try block whose catch passes the
 * caught error e to logException.
 */
package de.taldanix.eclipse.editors.tmlscript.snippets;

import de.taldanix.eclipse.editors.models.Snippet;

public class TryCatchSnippet extends Snippet{
    
    
    public TryCatchSnippet() {
        
        StringBuffer code = new StringBuffer();
        
        code.append("try {");
        code.append("\n");
        code.append("\t$SELECTION$");
        code.append("\n");
        code.append("} catch (e) {");
        code.append("\n");
        code.append("\tlogException(e);");
        code.append("\n");
        code.append("}");
        
        
        // The code is set only after every line has been appended, with newlines between the lines
        // and tabs indenting the bodies.
        setCode(code.toString());
        setName("try/catch-block");
        setDescription("creates an try/catch block");
        setContext("TMLScript");
        setEnabled(true);
        
    }

}
