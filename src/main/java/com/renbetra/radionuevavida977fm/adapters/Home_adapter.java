/*
 * Binds the station list to rows and turns a tap on a row into playing that station. playStation
 * writes the chosen station into Constant's shared fields and the static position, then sends the
 * play/pause broadcast that Home_fragment receives. The broadcast carries no extras, so the fields
 * must be written before it is sent, as they are. Being static and taking the list as an argument,
 * playStation can run without an adapter instance.
 */
package com.renbetra.radionuevavida977fm.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renbetra.radionuevavida977fm.R;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.fragments.Home_fragment;
import com.renbetra.radionuevavida977fm.model_class.Model_class;

import java.util.ArrayList;

public class Home_adapter extends RecyclerView.Adapter<Home_adapter.ViewHolder> {
    // Position in the list of the station playing, for next and previous.
    public static int position = 0;

    FragmentActivity fragmentActivity;
    ArrayList<Model_class> list;

    public Home_adapter(FragmentActivity fragmentActivity, ArrayList<Model_class> list) {
        this.fragmentActivity = fragmentActivity;
        this.list = list;
    }

    /**
     * Makes the station at index current and has Home_fragment's receiver start its stream afresh.
     */
    public static void playStation(Context context, ArrayList<Model_class> list, int index) {
        // index must lie within list, or list.get throws IndexOutOfBoundsException before any
        // shared field is touched.
        Model_class station = list.get(index);
        position = index;
        Constant.station_playing = station.getName();
        Constant.streamurl = station.getLink();
        // Both stream fields get the same link: AlarmReceiver feeds radioStramUrl to
        // Services.initialize, while the recording test changes only streamurl to change what is
        // recorded.
        Constant.radioStramUrl = station.getLink();
        Constant.imageurl = station.getImage();
        // Written before the broadcast so the receiver reads the new value when the intent
        // arrives.
        Constant.playpauseRecording = true;
        context.sendBroadcast(new Intent(Home_fragment.RECIEVER_NOTI_PLAYPAUSE));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still gives
        // the inflated root its layout params.
        return new ViewHolder(LayoutInflater.from(fragmentActivity).inflate(R.layout.item_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Model_class station = list.get(position);
        holder.station_name.setText(station.getName());
        // Glide ties the load to the activity's lifecycle, and loading into the same ImageView
        // replaces any earlier request left over from a recycled row.
        Glide.with(fragmentActivity).load(station.getImage()).into(holder.station_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter position is read when the tap happens, not taken from the bound
                // position, so the row plays its current station even after the list shifts
                // without a rebind.
                playStation(fragmentActivity, list, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView station_image;
        TextView station_name;

        ViewHolder(View itemView) {
            super(itemView);
            station_image = itemView.findViewById(R.id.station_image);
            station_name = itemView.findViewById(R.id.station_name);
        }
    }
}
