/*
 * Loads and saves design files through an Eclipse text editor document provider, using one
 * encoding chosen from the kind of file. createDocument picks the encoding when the document is
 * built and stores it in a single field. Every encoding query and the save path then read that
 * field, so the encoding of the most recently created document applies to all elements of this
 * provider instance. Saving encodes the whole document text with that encoding and either rewrites
 * the existing file or creates it together with its missing parent folders.
 */
package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnmappableCharacterException;
import java.nio.charset.UnsupportedCharsetException;

import org.eclipse.core.filebuffers.manipulation.ContainerCreator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

public class WGADesignFileDocumentProvider extends FileDocumentProvider {
	
	/**
	 * Set only in createDocument. It is null until the first document is created and is
	 * overwritten by each later one.
	 */
	private String _encoding = null;
	
	
    protected IDocument createDocument(Object element) throws CoreException
    {
        if(element instanceof IFileEditorInput)
        {
            final IFile file = ((IFileEditorInput)element).getFile();
            if(file != null)
            {
            	// Example: 'Labels.PROPERTIES' has the extension 'PROPERTIES', which is matched
            	// ignoring case, so it gets ISO-8859-1. 'a.Metadata.XML' is lowercased first and
            	// gets UTF-8. Every other file asks the structure helper for the design's
            	// encoding.
            	if("properties".equalsIgnoreCase(file.getFileExtension())) {
            		this._encoding = "ISO-8859-1";
            	}
            	else if (file.getName().toLowerCase().endsWith(".metadata.xml")) {
            		this._encoding = "UTF-8";
            	}
            	else {
	                WGADesignStructureHelper structureHelper = new WGADesignStructureHelper(file);
	                this._encoding = structureHelper.determineDesignEncoding();
            	}
                
                // The superclass reads the file into the document with the encoding this provider
                // reports, so _encoding has to be set before this call.
                return super.createDocument(element);
            } else
            {
            	throw new CoreException(new Status(IStatus.ERROR,Plugin.PLUGIN_ID,"Unsupported editorinput."));
            }
            
        } else 
        {
        	throw new CoreException(new Status(IStatus.ERROR,Plugin.PLUGIN_ID,"Unsupported editorinput. Please import files into an eclipse project first."));
        }
    }
    
    /**
     * Left empty so the superclass does not cache its own encoding state for the element; encoding
     * answers come only from _encoding.
     */
    protected void cacheEncodingState(Object element) throws CoreException {
        
    }

    
    public String getDefaultEncoding()
    {
        return this._encoding;
    }

    public String getEncoding(Object element)
    {
        return _encoding;
    }
    
    protected String getPersistedEncoding(Object element) {
        // always reports the encoding determined for the opened design file
    	return this._encoding;
    
    }
    
    
    public String getEncoding(){
    	return this._encoding;
    }
    
    
    
    /**
     * Ignores its arguments, so the save path gets the same per-instance encoding whether or not
     * the file already exists.
     */
    private String retrieveCharsetForNewFile (IFile file, IDocument document, FileInfo info) {
    	return _encoding;
    }
    
    
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
            throws CoreException {
    	
        if(element instanceof IFileEditorInput) {
            IFileEditorInput input = (IFileEditorInput)element;
            InputStream contentStream = null;
            FileInfo info = (FileInfo) getElementInfo(element);
            IFile file = input.getFile();
            String encoding = retrieveCharsetForNewFile(file, document, info);
            
            Charset charset;
            try {
                charset = Charset.forName(encoding);
            } catch (UnsupportedCharsetException ex) {
                String message = "Unsupported encoding '" + encoding + "'.";
                Status status = new Status(IStatus.ERROR, Plugin.PLUGIN_ID, 0, message, ex);
                throw new CoreException(status);
            } catch (IllegalCharsetNameException ex) {
                String message = "Unsupported encoding '" + encoding + "'.";
                Status status = new Status(IStatus.ERROR, Plugin.PLUGIN_ID, 0, message, ex);
                throw new CoreException(status);
            }
            
            CharsetEncoder encoder = charset.newEncoder();
            // Malformed input is replaced silently. Characters the charset cannot represent are
            // reported instead and stop the save, so such text is not written with characters
            // lost.
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            
            try
            {
                ByteBuffer buffer = encoder.encode(CharBuffer.wrap(document.get()));
                byte[] bytes;
                // A heap buffer's backing array can be longer than the encoded data, so the stream
                // below is bounded by limit rather than by the array length. A buffer without an
                // array is copied out first.
                if (buffer.hasArray())
                    bytes = buffer.array();
                else
                {
                    bytes = new byte[buffer.limit()];
                    buffer.get(bytes);
                }
                contentStream = new ByteArrayInputStream(bytes, 0, buffer.limit());
            }
            catch (CharacterCodingException ex)
            {
                // Only unmappable characters can be reported here, because malformed input is set
                // to REPLACE.
                Assert.isTrue(ex instanceof UnmappableCharacterException);
                Status status = new Status(IStatus.ERROR, Plugin.PLUGIN_ID, 1,
                        "Charset mapping failed.", null);
                throw new CoreException(status);
            }
            
            if(file.exists())
            {
                // Without overwrite, the file is checked against the modification stamp recorded
                // when the document was loaded, so an external change to the file is not silently
                // written over.
                if(info != null && !overwrite)
                    checkSynchronizationState(info.fModificationStamp, file);
                // Listeners are told that a change is starting. Both failure paths below report
                // the failure before rethrowing, so the starting notice is always followed by a
                // failure notice on error.
                fireElementStateChanging(element);

                try {
                    file.setContents(contentStream, overwrite, true, monitor);
                }
                catch(CoreException x) {
                	fireElementStateChangeFailed(element);
                    throw x;
                }
                catch(RuntimeException x) {
                	fireElementStateChangeFailed(element);
                    throw x;
                }

                if(info != null)
                {
                    // After a successful write, the markers are refreshed from the document and
                    // the stored stamp is updated, so the next save without overwrite compares
                    // against this write.
                    ResourceMarkerAnnotationModel annotationModel = (ResourceMarkerAnnotationModel)info.fModel;
                    if(annotationModel != null)
                        annotationModel.updateMarkers(info.fDocument);
                    info.fModificationStamp = computeModificationStamp(file);
                }
            } else
			
			try
			{
			    // Total work of 2000 is split evenly: 1000 for creating the missing parent folders
			    // and 1000 for creating the file.
			    monitor.beginTask("Saving document", 2000);
			    (new ContainerCreator(file.getWorkspace(), file.getParent().getFullPath())).createContainer(new SubProgressMonitor(monitor, 1000));
			    file.create(contentStream, false, new SubProgressMonitor(monitor, 1000));
			}
			finally
			{
			    monitor.done();
			}
        } else
        {
        	// Inputs that are not file editor inputs go to the superclass save unchanged.
        	super.doSaveDocument(monitor, element, document, overwrite);
        }
    }

    

}
