/*
 * Recognizes a TMLScript line comment that starts with two slashes and runs to the end of the line
 * or file. It rejects a match whose slashes sit inside an open string literal, judged by counting
 * the quotes earlier on that line.
 */
package de.taldanix.eclipse.editors.tmlscript;

import de.taldanix.eclipse.editors.helpers.CharacterScannerWrapper;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * "//"
 */

public class TMLScriptSingelLineCommentRule extends SingleLineRule{
    
    public TMLScriptSingelLineCommentRule() {
        // A null end sequence makes the token run to the line end, and the final true lets end of
        // file close it too.
        super("//", null, new Token("__singleline_comment"), '\\', true);
    }

    @Override
    protected boolean sequenceDetected(ICharacterScanner scanner,
            char[] sequence, boolean eofAllowed) {
        
        if (super.sequenceDetected(scanner, sequence, eofAllowed)){
            
            CharacterScannerWrapper wrapper = new CharacterScannerWrapper(scanner);
            char c = (char) wrapper.read();
            
            // count the quotes before the sequence on this line - an odd count means it lies inside a string literal
            int doubleQuotes = 0, singleQuotes = 0;
            
            while(wrapper.getColumn() != 0){
                // Two unreads and one read step back one character on each pass, so the loop walks
                // left until it reaches column zero.
                wrapper.unread();
                wrapper.unread();
                c = (char) wrapper.read();
                // a quote inside a string of the other kind does not count
                if (c == '"' && singleQuotes % 2 == 0) {
                    doubleQuotes += 1;
                }
                if (c == '\'' && doubleQuotes % 2 == 0) {
                    singleQuotes += 1;
                }
            }
            
            wrapper.reset();
            
            // For x = "a//b", one double quote comes before the slashes, so the count is odd and
            // the match is rejected.
            if (doubleQuotes % 2 == 0 && singleQuotes % 2 == 0) {
                return true;
            }
            
        }
        
        return false;
    }

}
