package dac.corp.ecodreams.OneSignal;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.MainActivity;
import dac.corp.ecodreams.Models.Task;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives OneSignal pushes and queues each payload as a Task, drained one at a time on a single
 * worker thread.
 */
public class NotificationHandler implements OneSignal.NotificationReceivedHandler{
    private String id_notificacion;
    private JSONArray datos;
    private String pk;
    /**
     * One thread, so queued Tasks are handled in arrival order and only one drain loop does work
     * at a time.
     */
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
    /**
     * Filled on the calling thread and emptied by the worker; each call on the list is locked, and
     * only the worker removes, so its head stays the same between get and remove.
     */
    private final List<Task> tareas = Collections.synchronizedList(new ArrayList<Task>());

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        if (data != null) {
            // Null when the payload has no ID_NOTIF key, so the Task may carry a null id.
            id_notificacion = data.optString(Tags.ID_NOTIF, null);
            datos = data.optJSONArray(Tags.DATA);
            if(datos != null){
                // Third argument is the number of entries in the data array.
                tareas.add(new Task(id_notificacion, datos, datos.length())); //añadimos elemento a la qeue
            }else{
                // A payload with no data array still becomes a Task, so it is removed from the
                // queue like any other.
                tareas.add(new Task(id_notificacion, null, null)); //no hay datos
            }

            //iniciamos qeue de tareas
            executor.execute(new Thread(){
                @Override
                public void run(){
                    // Every branch below removes the head, so the loop always ends once the list
                    // is empty.
                    while(tareas.size() > 0){ //mientras haya tareas
                        Task tarea = tareas.get(0); //cogemos tarea
                        String funcion = tarea.getFuncion(); //miramos que acción es

                        // A Task with no id (a payload without ID_NOTIF) is switched on as "null",
                        // so the default branch removes it.
                        switch (String.valueOf(funcion)){
                            default:
                                tareas.remove(0);
                                break;
                            case "notificar_regalo":
                                tareas.remove(0);
                                break;
                            case "ventaja_desactivada":
                                tareas.remove(0);
                                break;
                            case "ventaja_devuelta":
                                tareas.remove(0);
                                break;
                            case "ventaja_devolucion_posible":
                                tareas.remove(0);
                                break;
                            case "notificar_sesion_duplicada":
                                // Removed before the restart so the same Task is not handled
                                // twice.
                                tareas.remove(0);

                                // Clearing the token before starting MainActivity means it opens
                                // without the previous session.
                                Preferences.setToken("");
                                Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                                // Needed because the start comes from an application context
                                // rather than an Activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Ecodreams.getContext().startActivity(i);
                                break;
                        }
                    }
                }
            });
        }
    }
}
