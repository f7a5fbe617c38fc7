package de.taldanix.eclipse.editors.tmlscript;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.models.Snippet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Configuration of the TMLScript editor: "//" comments (TMLScriptSingelLineCommentRule) are shown
 * in green, and content assist offers the enabled "TMLScript" code snippets of
 * Plugin.getCodeSnippetStore().
 */
public class TMLScriptSourceViewerConfiguration extends TextSourceViewerConfiguration {

	/**
	 * Token data of TMLScriptSingelLineCommentRule.
	 */
	private static final String SINGLELINE_COMMENT = "__singleline_comment";

	private static final TextAttribute COMMENT_ATTRIBUTE = new TextAttribute(new Color(63, 127, 95));

	public TMLScriptSourceViewerConfiguration(IPreferenceStore preferenceStore) {
		super(preferenceStore);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// A plain RuleBasedScanner: the rule looks back to the line start, which a buffered
		// (partition) scanner does not survive on the document's first line.
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(new IRule[] { new TMLScriptSingelLineCommentRule() });

		// The rule's token carries the name "__singleline_comment", not a text attribute.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner) {
			@Override
			protected TextAttribute getTokenTextAttribute(IToken token) {
				if (SINGLELINE_COMMENT.equals(token.getData())) {
					return COMMENT_ATTRIBUTE;
				}
				return super.getTokenTextAttribute(token);
			}
		};
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new SnippetProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}

	/**
	 * Offers each snippet as a proposal replacing the selection: $SELECTION$ in its code becomes the
	 * selected text and the cursor goes where $CURSOR$ was (the end if there is none).
	 */
	static class SnippetProcessor implements IContentAssistProcessor {

		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
			ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();

			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			Plugin.getDefault().getCodeSnippetStore().load();
			for (Snippet snippet : Plugin.getDefault().getCodeSnippetStore().getBeans()) {
				if (snippet.isEnabled() && "TMLScript".equals(snippet.getContext())) {
					proposals.add(proposal(snippet, selection));
				}
			}
			return proposals.toArray(new ICompletionProposal[0]);
		}

		/**
		 * The snippet's code replacing the selection: $SELECTION$ becomes the selected text and the
		 * cursor goes where $CURSOR$ was (the end if there is none).
		 */
		private static CompletionProposal proposal(Snippet snippet, ITextSelection selection) {
			String code = snippet.getCode().replace("$SELECTION$", selection.getText());
			int cursor = code.indexOf("$CURSOR$");
			if (cursor == -1) {
				cursor = code.length();
			}
			else {
				code = code.replace("$CURSOR$", "");
			}
			return new CompletionProposal(code, selection.getOffset(), selection.getLength(), cursor, null, snippet.getName(), null, snippet.getDescription());
		}

		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			return null;
		}

		public char[] getCompletionProposalAutoActivationCharacters() {
			return null;
		}

		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}

		public String getErrorMessage() {
			return null;
		}

		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
	}
}
