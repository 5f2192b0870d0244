/*
 * Static file helpers for copying, deleting, reading an extension, and extracting one chosen zip
 * entry while reporting progress. Exceptions are caught and printed rather than thrown, so only
 * extractZip reports failure, through its return value.
 */
package fileio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileUtils
{
    public static void copyFile(String source, String target)
    {
        try
        {
            InputStream inStream;
            FileOutputStream outStream;

            File file = new File(source);
            // A missing source is a silent no-op, and no target file is created.
            if (file.exists())
            {
                int bytesum = 0;
                int byteread = 0;

                inStream = new FileInputStream(source);
                // Nested finally blocks close the output before the input, and the input still
                // closes if opening the target fails.
                try
                {
                    outStream = new FileOutputStream(target);
                    try
                    {
                        byte[] buffer = new byte[1444];
                        while ( (byteread = inStream.read(buffer)) != -1)
                        {
                            bytesum += byteread;
                            System.out.println(bytesum);
                            outStream.write(buffer, 0, byteread);
                        }
                    }
                    finally
                    {
                        outStream.close();
                    }
                }
                finally
                {
                    inStream.close();
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

    public static void deleteFile(String path)
    {
        try
        {
            File file = new File(path);
            // The result of delete is ignored, so a failed delete goes unreported.
            if ( file.exists() )
                file.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getFileExtension(String path)
    {
        String ans;
        try
        {
            // "a/b.tar.gz" gives "gz", and a path with no dot gives an empty string; a null path
            // throws inside the try and also yields an empty string.
            int index = path.lastIndexOf(".");
            if (index >= 0)
                ans = path.substring(index + 1);
            else
                ans = "";
        }
        catch (Exception e)
        {
            return "";
        }

        return ans;
    }

    // extracts the first accepted file entry of the archive into target
    public static boolean extractZip(String path, String target, ZipListener listener)
    {
        // Stays false unless an accepted entry is copied to the end; any exception also leaves it
        // false.
        boolean ans = false;
        BufferedOutputStream dest = null;
        ZipFile zipFile = null;
        try
        {
            // Entry names are decoded with the GBK charset before accept sees them.
            zipFile = new ZipFile(path, "GBK");
            Enumeration<ZipEntry> emu = zipFile.getEntries();
            while (emu.hasMoreElements())
            {
                ZipEntry entry = emu.nextElement();
                String name = entry.getName();
                // Directories and rejected names are skipped; accept is called for each other
                // entry until one passes.
                if (entry.isDirectory() || ! listener.accept(name))
                    continue;

                long totalSize = entry.getSize();
                long sumSize = 0;
                long progress = -1;
                dest = new BufferedOutputStream(new FileOutputStream(target));
                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                int count;
                byte data[] = new byte[4096];
                count = is.read(data);
                // An empty entry returns -1 on the first read, so the division by totalSize below
                // never runs.
                while (count != (-1))
                {
                    dest.write(data, 0, count);
                    sumSize += count;
                    count = is.read(data);
                    // progress in hundredths of a percent
                    long tmp = sumSize * 10000 / totalSize;
                    // Example: 512 of 2048 bytes gives 2500, which is reported as "25.00"; the
                    // clamp caps the value at 10000.
                    if (tmp >= 10000)
                        tmp = 10000;
                    // The value never decreases, so reporting only changes limits callbacks to at
                    // most one per hundredth of a percent.
                    if (progress != tmp)
                    {
                        progress = tmp;
                        listener.onProgress(String.format("%02d.%02d", progress / 100, progress % 100));
                    }
                }
                dest.close();
                ans = true;
                // Sent after every completed copy, even if the loop has already reported 100.00.
                listener.onProgress("100.00");
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Covers the exception path; on success the output was already closed above.
            if (dest != null)
            {
                try
                {
                  dest.close();
                }
                catch (IOException e)
                {
                  e.printStackTrace();
                }
            }
            if (zipFile != null)
            {
                try
                {
                  zipFile.close();
                }
                catch (IOException e)
                {
                  e.printStackTrace();
                }
            }
        }
        return ans;
    }

    public interface ZipListener
    {
        boolean accept(String name);

        void onProgress(String progress);
    }
}
