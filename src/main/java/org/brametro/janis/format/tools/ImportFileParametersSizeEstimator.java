package org.brametro.janis.format.tools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.zip.GZIPFile;

/**
 * Visitor that compute an estimation of the unpacked file size (sum for each file in the ImportFileParameters)
 * This method is not exact because zip file do not always contain the real file size.
 * So our accuracy is limited to the file size, except for ENDF
 *  - In ENDF we speculate about an average redundancy.
 *  - For the MF1/MT451 we take 5 percent for the header ?
 *  - for other MF, we take 2 x the zipped size x 1.2272727272727273
 *  
 * "isResultIsLowerBound" is true when we found a file whose size can't be determined.
 */
public class ImportFileParametersSizeEstimator implements ImportFileParametersVisitor
{
	
	private static final Logger logger =
	Logger.getLogger(ImportFileParametersSizeEstimator.class);
	
	/**
	 * Decides whether JPK entries get the ENDF scaling; must be set before visiting for that
	 * scaling to apply.
	 */
	private FormatId formatId;
	
	//- first parts of the multipart JPK files already counted
	private final Set<File> multipartFirstPartsDone = new HashSet<>();
	
	private boolean resultIsLowerBound = false;
	
	//- result in bytes
	public long result = 0;
	
	
	public void setFormatId(FormatId formatId)
	{
		this.formatId = formatId;
	}
	
	
	public boolean isResultIsLowerBound()
	{
		return resultIsLowerBound;
	}
	
	
	public long getResult()
	{
		return result;
	}
	
	
	/*
	 * One file => guess file size
	 */
	@Override
	public void visitImportFileParametersFile(ImportFileParametersFile ifpFile) throws IOException
	{

		File file = ifpFile.getFile();
		
		//- File is a directory => treat all the files
		if(file.isDirectory())
		{
			// Only direct children are listed; a child that is itself a directory goes through
			// getFileFlatSize and counts its File.length().
			File[] children = FileToolbox.safeListFiles(file);
			for(int i=0; i<children.length; i++)
			{
				long fileFlatSize = getFileFlatSize(children[i]);
				
				//- value is negative if the file size can't be determine
				if (fileFlatSize < 0)
					resultIsLowerBound = true;
				else
					result += fileFlatSize;
				
			}
		}
		
		//- File => treat one file
		else
		{
			long fileFlatSize = getFileFlatSize(file);
			
			//- value is negative if the file size can't be determine
			if (fileFlatSize < 0)
				resultIsLowerBound = true;
			else
				result += fileFlatSize;
			
		}
	}
	

	/*
	 * One stream => don't know the size, so we guess nothing, but can't be accurate => resultIsLowerBound
	 */
	@Override
	public void visitImportFileParametersStream(ImportFileParametersStream ifpStream) throws IOException
	{
		//- we don't know exactly the stream size => we can only guess a lower bound
		resultIsLowerBound = true;
	}


	/*
	 * One URL => try to get the content length of the connection, 
	 * without transferring the data
	 * 
	 * If a content size can't be retrieved => resultIsLowerBound
	 */
	@Override
	public void visitImportFileParametersUrl(ImportFileParametersUrl ifpUrl) throws IOException
	{
		URL url = ifpUrl.getUrl();
		
		//- the URL is targeted on an archive such as JPK, ZIP or a GZIP
		//- can't determine the uncompressed size by this way
		String urlFile = url.getFile().toLowerCase();
		// Matched on the lowercased path, so ".ZIP" also counts as an archive; the content length
		// would be the compressed size.
		if (urlFile.endsWith(".zip")
		    || urlFile.endsWith(".gz")
		    || urlFile.endsWith(".jpk"))
		{
			//- set to lower bound, and retrieve nothing
			resultIsLowerBound = true;
		}
		else
		{
			try
			{
				URLConnection connection = url.openConnection();
				// getContentLength() returns -1 when the server sends no length; lengths above
				// Integer.MAX_VALUE also come back as -1.
				int contentLength = connection.getContentLength();
				if (contentLength < 0)
					resultIsLowerBound = true;
				else
					result += contentLength;
				
			}
			catch (IOException e)
			{
				//- can't retrieve the content size => report the error
				JanisErrorHandler.catchError(e);
			}
		}
	}
	
	
	/*
	 * Return the size in bytes of a file, taking into account the deziping
	 * @param file File, not null
	 * return 0 and set resultIsLowerBound if the GZIP uncompressed size is unknown
	 */
	private long getFileFlatSize(File file) throws IOException
	{
		long flatSize = 0L;
		
		// The extension is compared ignoring case, so "ZIP" and "zip" take the same path; any
		// other extension counts the raw length on disk.
		String extension = FileToolbox.getFileExtension(file);
		
		//- Zip file, extract the size
		if ("zip".equalsIgnoreCase(extension))
		{
			flatSize = computeUnzippedSize(file);
			logger.debug("[" + file + "] -> ZIP -> " + flatSize);
		}
		
		//- JPK file, compute an estimated decompressed size from the zip entries sizes
		else if ("jpk".equalsIgnoreCase(extension))
		{
			if (PackedFile.isMultipart(file))
			{
				File firstPart = PackedFile.getFirstPart(file);
				
				// The set is keyed by the first part, so every part of one multipart JPK maps to
				// the same key and the whole set of parts is summed once, when whichever part is
				// met first.
				boolean alreadyDone = multipartFirstPartsDone.contains(firstPart); 
				if (!alreadyDone)
				{
					logger.debug("[" + file + "] -> JPK multipart");
					
					//- Multipart part : compute the sum of all the size of the parts
					List<File> partFiles = PackedFile.getAllPartsFiles(file);
					// Each part goes through estimateUnpackedSize, so ENDF scaling and the
					// lower-bound flag apply per part just as for a single JPK.
					for(File f: partFiles)
					{
						long partSize = estimateUnpackedSize(f);
						flatSize += partSize;
						logger.debug(".. part [" + f + "] -> " + partSize);
					}

					//- remember to not do this multipart twice
					//- (to avoid counting several times all the multipart parts)
					multipartFirstPartsDone.add(firstPart);

					logger.debug("[" + file + "] -> JPK multipart -> " + flatSize);
					
				}
				else
				{
					//- this a second, third etc. part of one
					//- which have been already counted
					//- so return nothing
				}
			}
			else
			{
				flatSize = estimateUnpackedSize(file);
				logger.debug("[" + file + "] -> JPK -> " + flatSize);
			}
		}
		
		//- a GZIP file get the uncompressed size
		else if ("gz".equalsIgnoreCase(extension))
		{
			GZIPFile gzipFile = new GZIPFile(file);
			long uncompressedSize = gzipFile.getUncompressedSize();
			
			//- not possible to determine the file size
			//- warn the user, and simply don't count this in the global size estimate
			if (uncompressedSize <= 0)
			{
				logger.debug("[" + file + "] -> GZIP -> ?");
				logger.warn("Can't determine GZIP uncompressed size of file [" + file + "]");
				
				resultIsLowerBound = true;
				flatSize = 0;
				return flatSize;
			}
			else
			{
				flatSize = uncompressedSize;
				logger.debug("[" + file + "] -> GZIP -> " + flatSize);
			}
		}

		//- return the size of the file
		else
		{
			flatSize = file.length();
			logger.debug("[" + file + "] -> " + flatSize);
		}
		
		return flatSize;
	}
	
	
	/*
	 * Compute the complete size of a ZIP.
	 *  the ZIP API is used to read each entry
	 */
	@SuppressWarnings("resource")
	private long computeUnzippedSize(File file) throws IOException
	{
		ZipFile zipFile = null;
		try
		{
			long result = 0L;
			zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
			while(zipEntries.hasMoreElements())
			{
				ZipEntry entry = zipEntries.nextElement();
				if(entry.isDirectory())
					continue;
				
				// Unknown (-1) and zero sizes are skipped here without setting resultIsLowerBound,
				// unlike estimateUnpackedSize.
				if(entry.getSize()>0)
					result += entry.getSize();
				
			}
			return result;
		}
		finally
		{
			if(zipFile != null)
			{
				zipFile.close();
			}   
		}
	}
	

	/*
	 * Estimate the unpacked size of a file
	 */
	@SuppressWarnings("resource")
	private long estimateUnpackedSize(File file) throws IOException
	{
		ZipFile zipFile = null;
		try
		{
			long result = 0L;
			zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
			while(zipEntries.hasMoreElements())
			{
				ZipEntry entry = zipEntries.nextElement();
				if(entry.isDirectory())
					continue;
				// ZipEntry.getSize() returns -1 when the size is not recorded; such entries add
				// nothing and mark the total as a lower bound. Zero-length entries are also
				// treated as unknown.
				if(entry.getSize() > 0L)
				{
					long entryDataSize = entry.getSize();
					long uncompDataSize;
					
					//- ENDF
					if (ENDF_FormatId.INSTANCE.equals(formatId) || GENDF_FormatId.INSTANCE.equals(formatId))
					{
						//- estimate that header+directory etc (here MF451 data) are about
						//- 5% of the uncompress size
						if (entry.getName().endsWith("mf1/mt451"))
							uncompDataSize = Math.round(entryDataSize * 1.05d);
						
						//- for all the another MT/MF
						else
							uncompDataSize = Math.round(entryDataSize * 2d * 1.2272727272727273);
				
					}
					
					//- not ENDF
					else
						uncompDataSize = entryDataSize;
					
					result += uncompDataSize;
				}
				else
				{
					//- we encounter an entry whose size is unknown
					resultIsLowerBound = true;
				}
			}
			return result;
		}
		finally
		{
			if(zipFile != null)
			{
				zipFile.close();
			}   
		}
	}
	

	
}
