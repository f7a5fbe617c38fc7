/*
 * Tests two pieces of the TMLScript editor. The comment rule is run alone in a rule scanner to
 * check that slashes inside quotes start no comment. The snippet processor runs against proxy
 * viewers and a stubbed snippet store set into Plugin's static field. The test then checks which
 * proposals it offers and how a proposal rewrites the document.
 */
package de.taldanix.eclipse.editors.tmlscript;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.models.Snippet;
import de.taldanix.eclipse.editors.tmlscript.snippets.IFSnippet;
import de.taldanix.eclipse.utils.BeanListPreferencesStore;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.junit.jupiter.api.Test;

/** The TMLScript editor's comment colouring rule and its code snippets. */
class TMLScriptEditorTest {

	/**
	 * Only tokens with the data "__singleline_comment" are kept; any other token is skipped.
	 */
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
	void snippetWrapsTheSelectionAndPlacesTheCursor() throws Exception {
		Document document = new Document("a;\nx = 1;\nb;");
		TextSelection selection = new TextSelection(document, 3, 6);
		// Each proxy answers just the one method the processor needs; any other call returns null.
		ISelectionProvider selectionProvider = (ISelectionProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISelectionProvider.class }, (p, m, a) -> m.getName().equals("getSelection") ? selection : null);
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITextViewer.class }, (p, m, a) -> m.getName().equals("getSelectionProvider") ? selectionProvider : null);
		// A disabled snippet must not be offered, so exactly one proposal is expected.
		Snippet disabled = new IFSnippet();
		disabled.setEnabled(false);
		Plugin plugin = new Plugin();
		// load and getBeans are overridden, so the null store and key are never touched.
		plugin._codeSnippetStore = new BeanListPreferencesStore<Snippet>(null, null, Snippet.class.getClassLoader()) {
			@Override
			public void load() {
			}

			@Override
			public List<Snippet> getBeans() {
				return List.of(new IFSnippet(), disabled);
			}
		};
		Field shared = Plugin.class.getDeclaredField("plugin");
		shared.setAccessible(true);
		// The static field is set so the processor finds this plugin; the finally block clears it
		// again.
		shared.set(null, plugin);
		try {
			// The selection from offset 3 with length 6 covers "x = 1;".
			ICompletionProposal[] proposals = new TMLScriptSourceViewerConfiguration.SnippetProcessor().computeCompletionProposals(viewer, 3);
			assertEquals(1, proposals.length);
			proposals[0].apply(document);
			assertEquals("a;\nif () {\n\tx = 1;\n};\nb;", document.get());
			// The cursor lands at 3 + 4 = 7, between the parentheses.
			assertEquals(3 + "if (".length(), proposals[0].getSelection(document).x);
		}
		finally {
			shared.set(null, null);
		}
	}
}
