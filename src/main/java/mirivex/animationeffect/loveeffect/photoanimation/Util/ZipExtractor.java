/*
 * Extracts a zip archive from a stream into a folder. unzip walks the entries in order, creating
 * directories and copying file bytes through one 8 KB buffer. It resolves each entry name through
 * resolveZipEntry, which rejects names that land outside the destination. extract feeds unzip a
 * stream opened from a file path.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    /**
     * Compares canonical paths, with a separator added to the root so a sibling such as out2 does
     * not pass as inside out. For example, root /data/out with entry ../x resolves to /data/x and
     * throws SecurityException.
     */
    public static File resolveZipEntry(File root, ZipEntry entry) throws IOException {
        File file = new File(root, entry.getName());
        String canonicalPath = file.getCanonicalPath();
        String canonicalRoot = root.getCanonicalPath() + File.separator;
        if(!canonicalPath.startsWith(canonicalRoot)){
            throw new SecurityException("Zip Entry is outside of the target dir: " + entry.getName());
        }
        return file;
    }

    public static void unzip(InputStream inputStream, String path)throws IOException{
        File   destinationFolder = new File(path);
        if(!destinationFolder.exists()){
            destinationFolder.mkdirs();
        }
        ZipInputStream zipIn=new ZipInputStream(inputStream);
        try {
            ZipEntry ze = zipIn.getNextEntry();
            // buffer for read and write data to file
            byte[] buffer = new byte[8192];
            while (ze != null) {
                if (ze.isDirectory())
                {
                    File dir = resolveZipEntry(destinationFolder,ze);
                    dir.mkdir();
                } else {

                    if (ze.getCompressedSize() > 0 && ze.getSize() > 0) {
                        long compressedSize = ze.getCompressedSize();
                        long unpackedSize = ze.getSize();
                    }

                    File outputFile = resolveZipEntry(destinationFolder,ze);
                    // An existing file with that name is truncated and overwritten.
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    try {
                        int length;
                        // read returns -1 at the end of the current entry, so this loop copies
                        // just that one entry.
                        while((length =zipIn.read(buffer) )> 0)
                        {
                            outputStream.write(buffer,0,length);
                        }
                    }finally {
                        outputStream.close();
                    }
                }
                // getNextEntry closes the current entry before moving on; a null result ends the
                // loop.
                ze = zipIn.getNextEntry();
            }
            zipIn.closeEntry();
        } finally {
            zipIn.close();
        }
    }

    /**
     * Unpacks the zip file at zipPath into destDir. password is for encrypted archives, which this
     * extractor does not read; callers pass "". A read failure is logged and leaves destDir partial.
     */
    public void extract(String zipPath, String destDir, String password) {
        // A SecurityException from resolveZipEntry is not caught here and reaches the caller.
        try {
            unzip(new FileInputStream(zipPath), destDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
