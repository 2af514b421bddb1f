/*
 * Lets the user browse device storage and pick an .mp3 or .wav file, and reports the choice
 * through FileSelectListener. loadDirectory is the hub. scanFiles lists a folder through
 * createFileItem, which drops non-audio files; the sorted result feeds FileAdapter, and the
 * folder's path is split into breadcrumbs for PathAdapter. Row clicks, crumb clicks and goUp each
 * change the folder and call loadDirectory again, and onResume reloads currentPath. onCreateView
 * must run before any load, because it creates the lists and finds the views that loadDirectory
 * fills.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.FileItem;

import util.PathEntry;

public class Pex_Fragment_FileselectAudio extends Fragment {
    /**
     * Set in onCreateView from getActivity(). It is the context for the layout managers and for
     * Glide.
     */
    public Context activity;

    /**
     * The entries of the folder on screen. Each loadDirectory clears and refills it, and
     * FileAdapter is given this same list.
     */
    public ArrayList<FileItem> files;
    /**
     * The breadcrumbs for the current folder, rebuilt from the path on each load.
     */
    public ArrayList<PathEntry> list;
    public RecyclerView fileRecycler,pathRecycler;

    /**
     * The folder being shown. onActivityCreated resets it to the storage root with a trailing
     * slash.
     */
    public String currentPath;
    public TextView emptyView;

    /**
     * Receives the chosen file. It is passed to the constructor or taken from the host activity in
     * onCreateView.
     */
    public FileSelectListener listener;
    // The device's storage root, "/storage/emulated/0" on a phone.
    public String rootPath = Environment.getExternalStorageDirectory().getPath();

    // The system re-creates the fragment (rotation, restore) through this one; onCreateView then
    // takes the host activity as the listener.
    public Pex_Fragment_FileselectAudio() {
    }

    public Pex_Fragment_FileselectAudio(FileSelectListener listener) {
        this.listener = listener;

    }

    /**
     * Builds a FileItem for a directory or an audio file, and returns null for any other file, so
     * callers must check. The date is formatted as day, month name and year and then parsed back,
     * which keeps only the calendar day. If the parse fails, the date is null.
     */
    public FileItem createFileItem(File file) {
        Date date;
        long length;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String name = file.getName();
        String pathFile = file.getPath();
        String format = simpleDateFormat.format(Long.valueOf(file.lastModified()));
        try {
            date = simpleDateFormat.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();
        boolean hidden = file.isHidden();
        // A directory's length is the sum of the sizes of its direct child files only; subfolders
        // add nothing and are not walked. If listFiles returns null, the loop throws and the outer
        // catch sets length to 0.
        try {
            if (file.isDirectory()) {
                length = 0;
                for (File child : file.listFiles()) {
                    try {
                        if (child.isFile()) {
                            length += child.length();
                        } else {
                            length += 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (file.isFile()) {
                length = 0 + file.length();
            } else {
                length = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            length = 0;
        }
        if (isFile) {

            String extension = pathFile;

            // lastIndexOf gives -1 when there is no dot, and substring then throws. For
            // "/x/song.mp3" the text checked is ".mp3". A dot in a folder name, as in "/a.b/song",
            // yields ".b/song", so that file is left out.
            try {
                extension = pathFile.substring(pathFile.lastIndexOf("."));
            } catch (Exception e) {
                // no extension: the whole path is checked
            }
            if (!isAudioFile(extension))
                return null;
            return new FileItem(name, pathFile, format, isFile, isDirectory, false, length, date, hidden);
        }
        // Directories are always kept, whatever they contain, so the user can open them.
        return new FileItem(name, pathFile, format, isFile, isDirectory, false, length, date, hidden);
    }

    /**
     * Runs before onResume, so the first load starts at the storage root. When the activity is
     * re-created, browsing also restarts at the root.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        currentPath = rootPath + "/";

    }

    /**
     * If no listener came through the constructor, the host activity must implement
     * FileSelectListener, or the cast throws ClassCastException. The empty view starts hidden
     * until a load finds nothing.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fileselectaudio, container, false);
        this.activity = getActivity();
        if (this.listener == null) {
            this.listener = (FileSelectListener) this.activity;
        }
        this.files = new ArrayList<>();
        this.list = new ArrayList<>();
        this.fileRecycler= view.findViewById(R.id.recycleSubfile);
        this.pathRecycler= view.findViewById(R.id.recycleTop);
        this.emptyView = view.findViewById(R.id.ll_no_data);
        this.emptyView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Reloads the current folder each time the fragment resumes, so files added or removed in the
     * meantime appear.
     */
    @Override
    public void onResume() {

        loadDirectory(this.currentPath);

        super.onResume();
    }

    public interface FileSelectListener {
        public void onFileSelected(String path, int position);
    }

    /**
     * A horizontal list of breadcrumbs. Clicking one loads that crumb's folder directly.
     */
    public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder>
    {

        public ArrayList<PathEntry> pathItems;

        public PathAdapter(Context context ,ArrayList<PathEntry> pathItems) {
            this.pathItems=pathItems;

        }

        @Override
        public void onBindViewHolder(@NonNull PathViewHolder holder, final int position) {
            holder.labelView.setText(pathItems.get(position).getName());

            holder.labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentPath is set before the load, so a later goUp or onResume works from
                    // the crumb's folder.
                    currentPath=pathItems.get(position).getPath();
                    loadDirectory(currentPath);
                }
            });

        }

        @NonNull
        @Override
        public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.pax_top_adapt,parent,false);
            return new PathViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return pathItems.size();
        }

        public class PathViewHolder extends RecyclerView.ViewHolder
        {
            public TextView labelView;
            public PathViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView=itemView.findViewById(R.id.tv_top);
            }
        }
    }

    /**
     * Rows for the folder's entries: a folder icon for directories and a play icon for files.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder>
    {

        public FileAdapter(Context activity, ArrayList<FileItem> fileItems) {
            this.items=fileItems;
            this.context=activity;
        }

        public ArrayList<FileItem> items;
        public Context context;

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            final FileItem item=items.get(position);
            holder.nameView.setText(item.getName());
            if(item.isDirectory())
            {
                try
                {
                    Glide.with(context).load(R.drawable.floder).into(holder.iconView);
                }
                catch (Exception e)
                {

                }
            }
            else if(item.isFile())
            {

                Glide.with(context).load(R.drawable.ic_sb_play_circle).into(holder.iconView);
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(item.isDirectory())
                    {

                        // This crumb is added before the load, but loadDirectory clears list and
                        // rebuilds every crumb from the path. The final trail therefore comes from
                        // the path alone.
                        list.add(new PathEntry(item.getName(),item.getPathFile()));
                        currentPath =item.getPathFile();
                        loadDirectory(currentPath);
                    }
                    else if(item.isFile())
                    {

                        // position is the row's index in the name-sorted list, not in the folder's
                        // raw listing.
                        listener.onFileSelected(item.getPathFile(),position);
                    }
                }
            });

        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.dir_listview_content,parent,false);
            return new FileViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout rowView;
            public TextView nameView;
            public ImageView iconView;

            public FileViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView=itemView.findViewById(R.id.txt_name_folderr);
                iconView=itemView.findViewById(R.id.img_folderr);
                rowView=itemView.findViewById(R.id.rl_main_folder);
            }
        }
    }

    // Only .mp3 and .wav files are listed
    public final boolean isAudioFile(String str) {
        // c starts outside 0 and 1, so a string that matches no case falls to the default and
        // returns false. Each hashCode case is confirmed with equals, so only an exact,
        // case-sensitive match counts, and ".MP3" is rejected.
        char c = 65535;
        switch (str.hashCode()) {
            case 1478658:
                if (str.equals(".mp3")) {
                    c = 0;
                    break;
                }
                break;
            case 1487870:
                if (str.equals(".wav")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves to the parent folder, or finishes the host activity with a "result" extra of false
     * when already at the storage root. From "/storage/emulated/0/Music" it loads
     * "/storage/emulated/0". The next call then matches rootPath and finishes.
     */
    public  void goUp() {
        if (this.currentPath != null) {
            try {

                String parentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf("/"));

                // new File(...).getPath() drops the trailing slash, so the starting value rootPath
                // + "/" counts as the root, and the first goUp finishes the activity.
                if (new File(this.currentPath).getPath().equalsIgnoreCase(rootPath)) {
                    if (getActivity() != null) {

                        Intent intent = new Intent();
                        intent.putExtra("result", false);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                } else {
                    this.files.clear();
                    loadDirectory(parentPath);
                    this.currentPath = parentPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {

                    Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else if (getActivity() != null) {

            Intent intent = new Intent();
            intent.putExtra("result", false);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Refreshes both lists for path without changing currentPath; callers set it themselves.
     * Entries are sorted by name ignoring case, so folders and files are mixed together, and an
     * empty result shows the empty view.
     */
    public void loadDirectory(String path) {

        this.files.clear();

        this.files.addAll(scanFiles(path));
        Collections.sort(this.files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem fileItem, FileItem fileItem2) {
                return fileItem.getName().compareToIgnoreCase(fileItem2.getName());
            }
        });


        // Any exception from here on is swallowed. The file list may then be updated while the
        // crumbs still show the previous folder.
        try {
            if (this.files.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }

            // Each load installs a new layout manager and adapter instead of notifying the old
            // adapter.
            this.fileRecycler.setLayoutManager(new LinearLayoutManager(this.activity));
            this.fileRecycler.setAdapter(new FileAdapter(activity,files));

            path.replace("/storage/emulated/0", "root");
            File file = new File(path);
            // getAbsolutePath drops a trailing slash, so the root becomes exactly "root" and gets
            // one crumb. For "/storage/emulated/0/Music" the crumbs are "root" with path
            // "//storage/emulated/0/" and "Music" with path "//storage/emulated/0//Music". goUp's
            // root check matches that root crumb.
            String crumbPath = file.getAbsolutePath().replace(rootPath, "root");
            String[] split = crumbPath.split("/");

            this.list.clear();
            if (crumbPath.equalsIgnoreCase("root")) {
                PathEntry pathEntry = new PathEntry("root", file.getAbsolutePath());
                this.list.add(pathEntry);
            } else {
                // name grows one segment at a time, for example "/root" and then "/root/Music".
                // Its first "root" is swapped back for the real root path to give each crumb's
                // folder.
                String name = "";
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].equalsIgnoreCase("")) {
                        name = name + "/" + split[i];
                        // name always starts with "/", so it never equals bare "root", and the
                        // root segment gets a crumb as well.
                        if (!name.equalsIgnoreCase("root")) {
                            this.list.add(new PathEntry(split[i], name.replaceFirst("root", rootPath + "/")));

                            Log.e("name", ""+split[i]);
                            Log.e("path", ""+name.replaceFirst("root", rootPath + "/"));
                        }
                    }
                }
            }


           Log.d("===>>>>>",""+list);
            this.pathRecycler.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
            this.pathRecycler.setAdapter(new PathAdapter(activity,list));

        } catch (Exception unused) {
        }
    }

    /**
     * Lists a folder's visible entries that createFileItem keeps, or wraps a single file path as
     * one item. If path is not a readable folder, listFiles returns null, the loop throws, and the
     * catch returns an empty list.
     */
    public ArrayList<FileItem> scanFiles(String path) {
        ArrayList<FileItem> arrayList = new ArrayList<>();
        try {
            File file = new File(path);
            int i = 0;
            if (!file.isFile()) {
                File[] listFiles = file.listFiles();
                while (i < listFiles.length) {
                    // Hidden entries are skipped before createFileItem runs on them.
                    if (!listFiles[i].isHidden() && createFileItem(listFiles[i]) != null) {
                        arrayList.add(createFileItem(listFiles[i]));
                    }
                    i++;
                }
            } else if (createFileItem(file) != null) {
                arrayList.add(createFileItem(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
