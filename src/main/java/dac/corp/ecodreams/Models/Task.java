/*
 * Bundles a function name with up to three untyped data values. The name and the first two values
 * are fixed at construction through private setters, while datoExtra starts null and can be set
 * afterwards.
 */
package dac.corp.ecodreams.Models;

public class Task {

    private String funcion;
    private Object dato;
    private Object dato2;
    private Object datoExtra;

    public Task(String funcion, Object dato, Object dato2) {
        setFuncion(funcion);
        setDato(dato);
        setDato2(dato2);
    }

    public String getFuncion() {
        return funcion;
    }

    private void setFuncion(String funcion) {
        this.funcion = funcion;
    }

    public Object getDato() {
        return dato;
    }

    private void setDato(Object dato) {
        this.dato = dato;
    }

    public Object getDato2() {
        return dato2;
    }

    private void setDato2(Object dato2) {
        this.dato2 = dato2;
    }

    public Object getDatoExtra() {
        return datoExtra;
    }

    /**
     * The only public setter, so datoExtra is the one value a holder can attach after
     * construction.
     */
    public void setDatoExtra(Object datoExtra) {
        this.datoExtra = datoExtra;
    }
}
