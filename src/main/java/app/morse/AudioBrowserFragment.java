/*
 * Lists the files in the app's music folder and sorts them by one of six orders kept in
 * preferences. A popup menu on each file offers delete, rename, play and share. Listing runs on a
 * single-thread executor, and the result is applied on the main thread through mainHandler. Both
 * the saved sort code and the options menu go through applySortOrder, which picks a comparator,
 * saves the code, reloads the list and updates the title. Every change to a file also ends in
 * reloadFiles.
 */
package app.morse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.evlanor.tool.morsegen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioBrowserFragment extends TonePlaybackFragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private FileAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private String folderPath;
    /**
     * The item whose popup menu was opened last; the menu actions read it when the user picks one.
     */
    private FileInfo selectedFile;
    /**
     * Name and extension of the file being renamed, kept in fields so the dialog's OK handler can
     * read them later.
     */
    private String currentFileName;
    private AppCompatEditText renameInput;
    private String currentExtension;
    /**
     * Comparator used for the next listing, set by applySortOrder to one of the six below.
     */
    private Comparator sortComparator;
    private Comparator nameAscComparator;
    private Comparator nameDescComparator;
    private Comparator sizeAscComparator;
    private Comparator sizeDescComparator;
    private Comparator timeAscComparator;
    private Comparator timeDescComparator;
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * files is what the adapter shows now; loadedFiles is the latest result, written on the
     * executor thread and read on the main thread.
     */
    private ArrayList files;
    private ArrayList loadedFiles;

    /**
     * Shows each FileInfo's baseName and sizeText, and reuses row views through a ViewHolder
     * stored as the view's tag.
     */
    private class FileAdapter extends ArrayAdapter {
        private LayoutInflater inflater;
        private int layoutResId;

        public FileAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise the cached holder
            // saves the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(layoutResId, parent, false);
                holder.nameView = itemView.findViewById(R.id.name);
                holder.sizeView = itemView.findViewById(R.id.size);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            FileInfo item = (FileInfo) getItem(position);
            holder.nameView.setText(item.baseName);
            holder.sizeView.setText(item.sizeText);
            return itemView;
        }
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView sizeView;
    }

    /**
     * The name is resolved inside folderPath. A missing file or a failed delete leaves the list as
     * it is; only a successful delete reloads it.
     */
    private void deleteFile(String fileName) {
        File file = new File(folderPath, fileName);
        if (!file.exists()) return;
        if (file.delete()) {
            reloadFiles();
        }
    }

    /**
     * Codes 2 to 7 are both the menu item ids and the values saved in preferences: name, size and
     * time, each ascending then descending. Any other code returns false without saving, so
     * onOptionsItemSelected falls through to the superclass. For example, code 5 selects
     * sizeDescComparator, stores 5 and reloads the list.
     */
    private boolean applySortOrder(int sortType) {
        switch (sortType) {
            case 2:
                sortComparator = nameAscComparator;
                break;
            case 3:
                sortComparator = nameDescComparator;
                break;
            case 4:
                sortComparator = sizeAscComparator;
                break;
            case 5:
                sortComparator = sizeDescComparator;
                break;
            case 6:
                sortComparator = timeAscComparator;
                break;
            case 7:
                sortComparator = timeDescComparator;
                break;
            default:
                return false;
        }
        saveSortType(getActivity(), sortType);
        reloadFiles();
        updateTitle();
        return true;
    }

    /**
     * The result of mkdirs is ignored and existence is checked again instead; an exception from
     * mkdirs also gives false.
     */
    private boolean ensureDirectory(File f) {
        if (f == null) return false;
        if (f.exists()) return true;
        try {
            f.mkdirs();
            if (f.exists()) return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Runs on the executor thread. Returns null if the folder can't be created, and an empty list
     * if it has no files or listFiles returns null. Otherwise it holds one FileInfo per regular
     * file. Subfolders are skipped, and files are not filtered by type.
     */
    private ArrayList listAudioFiles(String folderPath) {
        ArrayList list = new ArrayList();
        File folder = new File(folderPath);
        if (!ensureDirectory(folder)) return null;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f: files) {
                if (f.isFile()) {
                    list.add(new FileInfo(f.getName(), f.length(), f.lastModified()));
                }
            }
        }
        return list;
    }

    /**
     * Defaults to 3, name descending, when no order has been saved.
     */
    private int loadSortType(Context context) {
        return AppUtils.getPrefs(context).getInt("audio_files_sort_type", 3);
    }

    /**
     * Uses the same codes as applySortOrder; an unknown saved code gives an empty label, and the
     * title then ends in a space.
     */
    private String getSortLabel(Context context) {
        switch (loadSortType(context)) {
            case 2:
                return context.getString(R.string.sort_by_name_increase);
            case 3:
                return context.getString(R.string.sort_by_name_decrease);
            case 4:
                return context.getString(R.string.sort_by_size_increase);
            case 5:
                return context.getString(R.string.sort_by_size_decrease);
            case 6:
                return context.getString(R.string.sort_by_time_increase);
            case 7:
                return context.getString(R.string.sort_by_time_decrease);
            default:
                return "";
        }
    }

    /**
     * Called from onCreate, so everything reloadFiles uses is ready by onViewCreated. With one
     * worker thread, listings run one at a time in the order they were submitted.
     */
    private void initState() {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        adapter = new FileAdapter(getActivity(), R.layout.browser_list_item);
        folderPath = AppUtils.getMusicDir(getActivity());

        nameAscComparator = new Comparator() {
            public int compareFiles(FileInfo file1, FileInfo file2) {
                // String.compareTo is case-sensitive: "A.wav" sorts before "b.wav" because
                // uppercase letters have lower code points.
                return file1.path.compareTo(file2.path);
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareFiles((FileInfo) obj, (FileInfo) obj2);
            }
        };
        nameDescComparator = new Comparator() {
            public int compareFiles(FileInfo file1, FileInfo file2) {
                // The arguments are swapped, so this is the reverse of nameAscComparator.
                return file2.path.compareTo(file1.path);
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareFiles((FileInfo) obj, (FileInfo) obj2);
            }
        };
        // Smaller sizes first. Explicit comparisons avoid overflow from casting a long difference
        // to int.
        sizeAscComparator = new Comparator() {
            public int compareFiles(FileInfo file1, FileInfo file2) {
                long s1 = file1.size;
                long s2 = file2.size;
                if (s1 < s2) return -1;
                return (s1 == s2) ? 0 : 1;
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareFiles((FileInfo) obj, (FileInfo) obj2);
            }
        };
        sizeDescComparator = new Comparator() {
            // Returns 1 when the first file is smaller, so larger files come first: files of 10
            // and 20 bytes sort as 20, then 10.
            public int compareFiles(FileInfo file1, FileInfo file2) {
                long s1 = file1.size;
                long s2 = file2.size;
                if (s1 < s2) return 1;
                return (s1 == s2) ? 0 : -1;
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareFiles((FileInfo) obj, (FileInfo) obj2);
            }
        };
        timeAscComparator = new Comparator() {
            // Modification times in milliseconds, oldest first. Equal times keep their order
            // because Collections.sort is stable.
            public int compareFiles(FileInfo file1, FileInfo file2) {
                long lm1 = file1.modified;
                long lm2 = file2.modified;
                if (lm1 < lm2) return -1;
                return (lm1 == lm2) ? 0 : 1;
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareFiles((FileInfo) obj, (FileInfo) obj2);
            }
        };
        timeDescComparator = new Comparator() {
            // Newest first, the mirror of timeAscComparator.
            public int compareFiles(FileInfo file1, FileInfo file2) {
                long lm1 = file1.modified;
                long lm2 = file2.modified;
                if (lm1 < lm2) return 1;
                return (lm1 == lm2) ? 0 : -1;
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareFiles((FileInfo) obj, (FileInfo) obj2);
            }
        };
        // Initial order. onResume replaces it with the saved one.
        sortComparator = nameAscComparator;
    }

    /**
     * Needs rootView from onCreateView. The empty view starts blank so no empty-folder message
     * shows before the first listing arrives.
     */
    private void setupListView() {
        listView = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setText("");
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    /**
     * An empty new name is ignored. When the extension is not null it is added back with a dot, so
     * "song" with "wav" becomes "song.wav". If the target already exists, a toast is shown and
     * neither file changes. The list reloads only when renameTo succeeds.
     */
    private void renameFile(String oldFileName, String newBaseName, String extension) {
        if (TextUtils.isEmpty(newBaseName)) return;
        File oldFile = new File(folderPath, oldFileName);
        File newFile = new File(folderPath,
                null != extension ? newBaseName + "." + extension : newBaseName);
        if (newFile.exists()) {
            Toast.makeText(getActivity(), getString(R.string.toast_file_already_exist),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (oldFile.renameTo(newFile)) {
            reloadFiles();
        }
    }

    /**
     * On API 24 and above the file is shared through a FileProvider content URI; older versions
     * use a file URI. If startActivity throws, for example when no app handles the intent, a toast
     * is shown instead.
     */
    private void playFile(String fileName) {
        File file = new File(folderPath, fileName);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getContext(), "com.example.tool.morsegen.provider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // setDataAndType sets both values together, because calling setData and setType separately
        // would clear each other.
        intent.setDataAndType(uri, "audio/wav");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.toast_no_player_is_available,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listing runs on the executor and the result is applied on the main thread. A result that
     * arrives while paused is dropped; the reload in onResume shows it later.
     */
    private void reloadFiles() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Kept in a field so the main-thread runnable below can read it.
                loadedFiles = listAudioFiles(folderPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed) return;
                        files = loadedFiles;
                        adapter.clear();
                        if (files != null) {
                            // Sorting runs on the main thread with whichever comparator is current
                            // at that moment. A sort change made after the listing started still
                            // applies.
                            Collections.sort(files, sortComparator);
                            adapter.addAll(files);
                        }
                        adapter.notifyDataSetChanged();
                        // A null result (the folder couldn't be created) and an empty folder both
                        // show the empty-files message.
                        if (files == null || files.size() <= 0) {
                            emptyView.setText(R.string.empty_files);
                        } else {
                            emptyView.setText("");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the title to the browser tab name followed by the saved sort label. Nothing happens
     * when the host is not an AppCompatActivity.
     */
    private void updateTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(getString(R.string.tab_browser_title) + " " + getSortLabel(getActivity()));
        }
    }

    /**
     * apply updates the in-memory value at once and writes it to disk in the background.
     */
    private void saveSortType(Context context, int sortType) {
        AppUtils.getPrefs(context).edit().putInt("audio_files_sort_type", sortType).apply();
    }

    /**
     * Unlike playFile, this always uses a FileProvider content URI. The user picks the target app
     * in a chooser titled with the file's base name.
     */
    private void shareFile(String fileName, String title) {
        File file = new File(folderPath, fileName);
        Uri uri = FileProvider.getUriForFile(getActivity(),
                "com.example.tool.morsegen.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/wav");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The input starts with the name without its extension. renameFile adds the extension back, so
     * the user can't change it here. Cancel does nothing.
     */
    private void showRenameDialog(String fileName, String baseName, String ext) {
        currentFileName = fileName;
        currentExtension = ext;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.browser_rename_dialog, null);
        renameInput = dialogView.findViewById(R.id.new_name);
        renameInput.setText(baseName);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.audio_track_dialog_title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renameFile(currentFileName, renameInput.getText().toString(),
                                currentExtension);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * super.onCreate sets up the tone player and the worker thread before initState builds the
     * listing state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initState();
    }

    /**
     * Item ids 2 to 7 are also the sort codes that applySortOrder handles; the third argument only
     * sets the menu order.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, 2, 1, R.string.menu_sort_by_name_increase).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 3, 2, R.string.menu_sort_by_name_decrease).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 4, 3, R.string.menu_sort_by_size_increase).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 5, 4, R.string.menu_sort_by_size_decrease).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 6, 5, R.string.menu_sort_by_time_increase).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 7, 6, R.string.menu_sort_by_time_decrease).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort ids are handled here; any other item goes to the superclass.
        return applySortOrder(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate makes a new executor for the next visit, so this one's thread ends here.
        executor.shutdown();
    }

    /**
     * super.onResume sets isResumed, so the reload started by applySortOrder is kept when its
     * result arrives. This restores the saved order and shows any changes made while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        applySortOrder(loadSortType(getActivity()));
    }

    /**
     * The list is wired up here, before the first reload, because reloadFiles needs the adapter
     * attached and emptyView set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListView();
        reloadFiles();
    }

    /**
     * Saves the clicked FileInfo in selectedFile and anchors the popup on the row's name view.
     * Each action uses that file's name, and an unknown menu id is still reported as handled.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view == null || listView == null) return;
        selectedFile = (FileInfo) listView.getItemAtPosition(position);
        if (selectedFile == null) return;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view.findViewById(R.id.name));
        popupMenu.inflate(R.menu.browser_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        deleteFile(selectedFile.path);
                        break;
                    case R.id.action_rename:
                        showRenameDialog(selectedFile.path, selectedFile.baseName,
                                selectedFile.extension);
                        break;
                    case R.id.action_play:
                        playFile(selectedFile.path);
                        break;
                    case R.id.action_share:
                        shareFile(selectedFile.path, selectedFile.baseName);
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
