package de.taldanix.eclipse.editors.tmlscript;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.editors.tmlscript.snippets.IFSnippet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.junit.jupiter.api.Test;

/** The TMLScript editor's comment colouring rule and its code snippets. */
class TMLScriptEditorTest {

	static List<String> comments(String text) {
		Document document = new Document(text);
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(new IRule[] { new TMLScriptSingelLineCommentRule() });
		scanner.setRange(document, 0, text.length());
		List<String> comments = new ArrayList<>();
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken())
			if ("__singleline_comment".equals(token.getData()))
				comments.add(text.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength()));
		return comments;
	}

	@Test
	void slashesInsideQuotesAreNoComment() {
		assertEquals(List.of("// note\n", "// all"),
				comments("var u = \"http://x\"; // note\nx = 'a//b';\n  // all"));
		assertEquals(List.of(), comments("log(\"//\" + '//');"));
	}

	@Test
	void snippetWrapsTheSelectionAndPlacesTheCursor() {
		Document document = new Document("a;\nx = 1;\nb;");
		ICompletionProposal proposal = TMLScriptSourceViewerConfiguration.SnippetProcessor.proposal(new IFSnippet(), new TextSelection(document, 3, 6));
		proposal.apply(document);
		assertEquals("a;\nif () {\n\tx = 1;\n};\nb;", document.get());
		assertEquals(3 + "if (".length(), proposal.getSelection(document).x);
	}
}
