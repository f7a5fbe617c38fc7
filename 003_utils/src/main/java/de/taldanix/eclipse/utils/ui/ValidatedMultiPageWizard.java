/*
 * Wizard that only allows finishing from its last page, and calls show on a validated page
 * whenever that page is looked up as the next page.
 */
package de.taldanix.eclipse.utils.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;

public abstract class ValidatedMultiPageWizard extends Wizard implements INewWizard {
	
	@Override
	public boolean canFinish() {
		
		// The current page is compared with the last added page, so earlier pages cannot finish
		// even when all pages are complete.
		if (super.canFinish() && getContainer().getCurrentPage().equals(getPages()[getPages().length - 1])) {
			return true;
		}
		
		return false;
		
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		
		IWizardPage nextPage = super.getNextPage(page);
		if (nextPage instanceof ValidatedWizardPage) {
			((ValidatedWizardPage)nextPage).show();
		}
		
		return nextPage;
		
	}
}
