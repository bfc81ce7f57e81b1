/*
 * Rebuilds the browser's shared files list from the current directory. It empties the list, adds
 * one row map per directory entry with an icon id, name, size text and date text, and then sorts
 * the rows with FileNameComparator. The row keys match the ones FileNameComparator and
 * BrowserItemClickListener read. Each change is followed by notifyDataSetChanged so the adapter
 * sees the list's current contents.
 */
package easy.mp3.music.library;

import easy.mp3.main.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

final class FolderLoader
    implements Runnable
{

    FolderLoader(BrowserActivity browseractivity)
    {
        browser = browseractivity;
    }

    @Override
    public final void run()
    {
        browser.files.clear();
        browser.fileAdapter.notifyDataSetChanged();
        File entries[] = browser.currentDirectory.listFiles();
        // listFiles returns null when the directory can't be listed; the list then stays empty but
        // is still sorted and refreshed.
        if(entries != null)
        {
            for(File file : entries)
            {
                String name = file.getName();
                String size;
                int imageId = R.drawable.file_text;
                if(file.isDirectory())
                {
                    imageId = R.drawable.file_folder;
                    // Folders show a child count such as "12 items", or "unknown" when the folder
                    // can't be read.
                    size = file.canRead() ? file.listFiles().length + " items" : "unknown";
                } else
                {
                    size = BrowserActivity.formatSize(file.length());
                    String lowerName = name.toLowerCase();
                    if(lowerName.endsWith(".mp3") || lowerName.endsWith(".m4a"))
                    	imageId = R.drawable.file_audio;
                }
                String lastModified = BrowserActivity.formatDate(file.lastModified());
                HashMap row = new HashMap();
                row.put("key_file_icon", Integer.valueOf(imageId));
                row.put("key_file_name", name);
                row.put("key_file_size", size);
                row.put("key_file_last_modified", lastModified);
                browser.files.add(row);
                browser.fileAdapter.notifyDataSetChanged();
            }

        }
        Collections.sort(browser.files, new FileNameComparator(this));
        browser.fileAdapter.notifyDataSetChanged();
    }

    final BrowserActivity browser;
}
