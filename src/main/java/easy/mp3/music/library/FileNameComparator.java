package easy.mp3.music.library;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders browser entries. It looks up each name on disk inside the loader's current directory, so
 * that directory must not change during a sort.
 */
final class FileNameComparator
    implements Comparator
{

    FileNameComparator(FolderLoader folderloader)
    {
        folderLoader = folderloader;
    }

    // directories ("D" prefix) sort before files ("F" prefix), then by name ignoring case
    @Override
    public final int compare(Object obj, Object obj1)
    {
        HashMap hashmap = (HashMap)obj;
        HashMap hashmap1 = (HashMap)obj1;
        String s = hashmap.get("key_file_name").toString();
        String s1 = hashmap1.get("key_file_name").toString();
        // The type is checked on disk at each comparison. For example, folder "Zeta" becomes
        // "DZeta" and file "alpha.mp3" becomes "Falpha.mp3", so "dzeta" sorts before "falpha.mp3".
        if(new File(folderLoader.browser.currentDirectory, s).isDirectory())
        {
            s = (new StringBuilder("D")).append(s).toString();
        } else
        {
            StringBuilder stringbuilder = new StringBuilder("F");
            String s2 = s;
            s = stringbuilder.append(s2).toString();
        }
        if(new File(folderLoader.browser.currentDirectory, s1).isDirectory())
        {
            s1 = (new StringBuilder("D")).append(s1).toString();
        } else
        {
            StringBuilder stringbuilder1 = new StringBuilder("F");
            String s3 = s1;
            s1 = stringbuilder1.append(s3).toString();
        }
        return s.toLowerCase().compareTo(s1.toLowerCase());
    }

    final FolderLoader folderLoader;
}
