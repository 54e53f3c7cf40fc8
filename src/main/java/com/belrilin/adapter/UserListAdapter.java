/*
 * Shows one row per UserInfo with its name, email and country, and passes the tapped user to the
 * hosting fragment through VarargsCallback with code 6. The whole list can be swapped with
 * setUsers. The adapter keeps no selection or other state of its own.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.UserInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter {

  private final String TAG = "UserListAdapter";

  private Context context = null;
  private ArrayList<UserInfo> users = null;
  private VarargsCallback listener;

  public UserListAdapter(Context context, Fragment fragment, ArrayList<UserInfo> arrayList){
    this.context = context;
    this.users = arrayList;
    // The fragment must implement VarargsCallback; otherwise this cast throws ClassCastException
    // when the adapter is built.
    listener = (VarargsCallback) fragment;
  }

  public void setUsers(ArrayList<UserInfo> users){
    // Keeps the given list object itself, so changes the caller makes to it later show up on the
    // next refresh; notifyDataSetChanged rebinds every row.
    this.users = users;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindUserRow((UserViewHolder)holder, position);
  }

  public UserViewHolder createHolder(ViewGroup parent, int viewType){
    View view = LayoutInflater.from(context).inflate(R.layout.user_row_layout, parent, false);
    return new UserViewHolder(view);
  }

  public void bindUserRow(UserViewHolder holder, int position){
    UserInfo info = users.get(position);
    holder.userNameText.setText(info.getUser());
    holder.emailText.setText(info.getEmail());
    holder.countryText.setText(info.getCountry());
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the adapter can be attached before any data arrives.
    return users != null ? users.size() : 0;
  }

  public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView userNameText;
    public final TextView emailText;
    public final TextView countryText;

    public UserViewHolder(View itemView) {
      super(itemView);
      userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
      emailText = (TextView) itemView.findViewById(R.id.tv_user_email);
      countryText = (TextView) itemView.findViewById(R.id.tv_user_country);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // A null entry at the tapped position sends no callback.
      if(users.get(getAdapterPosition()) != null) {
        listener.onValues(6, users.get(getAdapterPosition()));
      }
    }
  }

  @Override
  public long getItemId(int position) {
    // Uses the position as the id, so an id names a slot in the list rather than a particular
    // user; after setUsers the same id can refer to a different user.
    return position;
  }
}
