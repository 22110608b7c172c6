/*
 * Shows a user's saved addresses in a RecyclerView, one row per Address, with delete and edit
 * buttons on each row. Delete sends a Retrofit request for that address's pk. Edit opens a DialogX
 * form, checks that all eight fields are filled in and then calls editAddress, which sends the
 * update. Both requests read the JSON reply the same way: when the result is "ok", the address
 * list under Tags.LIST replaces the addresses in the activity's ProfileViewModel; otherwise the
 * server's "message" is shown in a toast. The view model field is filled by the click handlers, so
 * it is set before either request goes out.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.Models.Address;
import dac.corp.ecodreams.Models.User;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Requests.UserService;
import dac.corp.ecodreams.Utilities.DialogX;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.ProfileViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterAddress extends RecyclerView.Adapter<AdapterAddress.AddressViewHolder> {

    private Activity activity;
    private ArrayList<Address> listAddress;
    /**
     * Null until a delete or edit button is clicked, because only those handlers look it up; the
     * response callbacks and editAddress read it afterwards.
     */
    private ProfileViewModel user_model;
    private User user;

    /**
     * Keeps the caller's list itself rather than a copy, so the rows show whatever that list
     * holds. The activity must be a FragmentActivity, because both click handlers cast it to one.
     */
    public AdapterAddress(Activity activity, ArrayList<Address> list_addresses, User user) {
        this.activity = activity;
        this.listAddress = list_addresses;
        this.user = user;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);

        return new AddressViewHolder(view);
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        ImageButton ib_address_delete;
        ImageButton ib_address_edit;
        TextView tv_address_alias;
        TextView tv_address_location;

        public AddressViewHolder(View itemView) {
            super(itemView);
            ib_address_delete = itemView.findViewById(R.id.ib_address_delete);
            ib_address_edit = itemView.findViewById(R.id.ib_address_edit);
            tv_address_alias = itemView.findViewById(R.id.tv_address_alias);
            tv_address_location = itemView.findViewById(R.id.tv_address_location);
        }
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, int position) {
        final Address address = listAddress.get(position);
        //Bind view addresses
        holder.tv_address_alias.setText(address.alias);
        // The second line is the town followed by the province, for example "Toledo, Toledo".
        holder.tv_address_location.setText(address.poblacion + ", " + address.provincia);

        holder.ib_address_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Call is built on each click from this row's pk through
                // ApiUtils.getAuthenticationWithPK, so a second tap sends a second request.
                Call<String> call = RetrofitClient.getClient().create(UserService.class).borrarDirecciones(ApiUtils.getAuthenticationWithPK(address.pk));
                // The view model is fetched before enqueueing, so it is already set when
                // onResponse runs. It is scoped to the activity, so other observers of that
                // activity see the same instance.
                user_model = ViewModelProviders.of((FragmentActivity) activity).get(ProfileViewModel.class);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // A null body (for example an HTTP error status) reaches the parser
                            // as "null" and throws a JSONException, which is caught here.
                            JSONObject json = new JSONObject(String.valueOf(response.body()));
                            // The adapter's own list is not changed here; the row disappears only
                            // through whatever observes the view model's addresses.
                            if(json.getString("result").equals("ok")){
                                JSONArray jsonArray = json.getJSONArray(Tags.LIST);
                                user_model.setAddresses(jsonArray);
                                Toast.makeText(activity, "Dirección eliminada correctamente", Toast.LENGTH_SHORT).show();
                            }else{
                                // If the reply has no "message" key, getString throws, and the
                                // catch below swallows it without showing anything.
                                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Reached only when no HTTP response arrives at all, for example when
                        // there is no network; error statuses go to onResponse instead.
                        ApiUtils.ErrorResponse(t);
                    }
                });
            }
        });

        holder.ib_address_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before the dialog opens, because editAddress's callback writes to
                // user_model.
                user_model = ViewModelProviders.of((FragmentActivity) activity).get(ProfileViewModel.class);
                dialogEditAddress(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listAddress.size();
    }

    /**
     * Gives DialogX the address being edited and the listener for the save button; the listener
     * reads the eight text fields by their view ids.
     */
    private void dialogEditAddress(final Address address){
        final DialogX dialog = new DialogX(activity, R.layout.dialog_edit_address);
        dialog.setTitle(activity.getString(R.string.edit_address_title));
        dialog.dialogEditAddress(address,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = dialog.getStringEditText(R.id.et_address_alias);
                String direccion = dialog.getStringEditText(R.id.et_address_line);
                String telefono = dialog.getStringEditText(R.id.et_address_tlf);
                String cp = dialog.getStringEditText(R.id.et_address_zip_code);
                String poblacion = dialog.getStringEditText(R.id.et_address_city);
                String provincia = dialog.getStringEditText(R.id.et_address_province);
                String pais = dialog.getStringEditText(R.id.et_address_country);
                // The contact email that editAddress documents as comentario is read from the
                // et_address_email field.
                String comentario = dialog.getStringEditText(R.id.et_address_email);

                // compareTo("") == 0 only matches an exactly empty string, so a field holding just
                // a space passes this check.
                if (comentario.compareTo("") == 0
                        || alias.compareTo("") == 0
                        || direccion.compareTo("") == 0
                        || telefono.compareTo("") == 0
                        || cp.compareTo("") == 0
                        || poblacion.compareTo("") == 0
                        || provincia.compareTo("") == 0
                        || pais.compareTo("") == 0){
                    Toast.makeText(activity, R.string.all_fields_required, Toast.LENGTH_SHORT).show();
                } else{
                    // The dialog closes as soon as the request is queued, before the server
                    // answers; a rejection shows up later only as a toast.
                    editAddress(address.pk, alias, direccion, telefono, poblacion, provincia, cp, pais, comentario);

                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * @param pk           PK de la dirección a editar
     * @param alias        Nombre de la dirección
     * @param direccion    Dirección
     * @param telefono     Teléfono de contacto
     * @param poblacion    Localidad
     * @param provincia    Provincia
     * @param cp           CP
     * @param pais         País
     * @param comentario   Email de contacto
     */
    public void editAddress(String pk, String alias, String direccion, String telefono, String poblacion,
                            String provincia, String cp, String pais, String comentario) {
        // ApiUtils.getAddress receives the arguments in the same order as this method's
        // parameters, so swapping two of them here changes which field the server stores them in.
        Call<String> call = RetrofitClient.getClient().create(UserService.class).editarDirecciones(
                ApiUtils.getAddress(pk, alias, direccion, telefono, poblacion, provincia, cp, pais, comentario));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                System.out.println(call.request().toString());
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    System.out.println(response.body());

                    // Uses contains, unlike the delete handler's equals, so any result text that
                    // includes "ok" is treated as success.
                    if(json.getString("result").contains("ok")){
                        Toast.makeText(Ecodreams.getContext(), activity.getString(R.string.address_added_message), Toast.LENGTH_LONG).show();
                        JSONArray jsonArray = json.getJSONArray(Tags.LIST);
                        // The returned list replaces the view model's addresses, which reloads the
                        // screen the same way a delete does.
                        user_model.setAddresses(jsonArray);
                    } else {
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
            }
        });
    }

}
