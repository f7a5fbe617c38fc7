package de.taldanix.eclipse.wgadesigner.wizards;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.ValidatedMultiPageWizard;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a web application in a WGA runtime: a design, unpacked from a design template into the
 * runtime's designs folder, and a content store of the same name showing it, added to the runtime's
 * WGA configuration.
 */
public class NewWGADesign extends ValidatedMultiPageWizard {

    /**
     * Domain of the new content stores.
     */
    public static final String DEFAULT_DOMAIN = "default";

    private WGARuntime _selectedRuntime;

    private NewWGADesignPage _page;

    public NewWGADesign() {
        super();
        setWindowTitle("New web application");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        _selectedRuntime = WGARuntime.fromSelection(selection);
    }

    @Override
    public void addPages() {
        _page = new NewWGADesignPage(_selectedRuntime);
        addPage(_page);
    }

    @Override
    public boolean performFinish() {

        WGARuntime runtime = _page.getRuntime();
        String name = _page.getWebApplicationName();
        DesignTemplate template = _page.getTemplate();
        try {
            IFolder design = runtime.getDesignsFolder().getFolder(name);
            WGADesignStructureHelper.createFolders(design);
            unpack(template, design);

            // The template may name the language the design is developed in.
            Properties templateProperties = template.getProperties();
            if (templateProperties != null && templateProperties.getProperty(DesignTemplate.PROP_DEFAULT_LANGUAGE) != null) {
                new WGADesignStructureHelper(design).setDevelopmentLanguage(templateProperties.getProperty(DesignTemplate.PROP_DEFAULT_LANGUAGE));
            }

            WGAConfiguration config = runtime.retrieveWGAConfig(true);
            ContentStore cs = new ContentStore();
            cs.setKey(name);
            cs.setTitle(name);
            cs.setDomain(DEFAULT_DOMAIN);
            cs.setDesign(name);
            cs.setEnabled(true);
            config.getContentStores().add(cs);
            runtime.saveWGAConfig(config);
            return true;
        }
        catch (Exception e) {
            WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getShell(), "Unable to create web application",
                    "Unable to create web application '" + name + "' in runtime '" + runtime.getName() + "'.", e);
            return false;
        }
    }

    /**
     * Unpacks the template zip into the design folder, all but the template's own properties.
     */
    private void unpack(DesignTemplate template, IFolder design) throws IOException, CoreException {

        try (InputStream content = template.getContent(); ZipInputStream zip = new ZipInputStream(content)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals(DesignTemplate.PROPERTIES_FILENAME)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    WGADesignStructureHelper.createFolders(design.getFolder(new Path(entry.getName())));
                }
                else {
                    IFile file = design.getFile(new Path(entry.getName()));
                    WGADesignStructureHelper.createFolders(file.getParent());
                    // IFile.create closes the stream it reads, so each entry is read on its own.
                    file.create(new ByteArrayInputStream(zip.readAllBytes()), true, null);
                }
            }
        }
    }

}
