/*
 * Orders browser rows so that folders come before files and each group is alphabetical ignoring
 * case, by prefixing each name with a type letter before comparing. Each call checks the disk with
 * isDirectory, resolving names against the browser's current directory.
 */
package easy.mp3.music.library;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

final class FileNameComparator
    implements Comparator
{

    FileNameComparator(FolderLoader folderloader)
    {
        folderLoader = folderloader;
    }

    // directories ("D" prefix) sort before files ("F" prefix), then by name ignoring case
    @Override
    public final int compare(Object first, Object second)
    {
        String name = ((HashMap)first).get("key_file_name").toString();
        String otherName = ((HashMap)second).get("key_file_name").toString();
        if(new File(folderLoader.browser.currentDirectory, name).isDirectory())
        {
            name = "D" + name;
        } else
        {
            name = "F" + name;
        }
        if(new File(folderLoader.browser.currentDirectory, otherName).isDirectory())
        {
            otherName = "D" + otherName;
        } else
        {
            otherName = "F" + otherName;
        }
        // Example: folder "music" becomes "dmusic" and file "A.mp3" becomes "fa.mp3"; "d" sorts
        // before "f", so the folder comes first.
        return name.toLowerCase().compareTo(otherName.toLowerCase());
    }

    final FolderLoader folderLoader;
}
