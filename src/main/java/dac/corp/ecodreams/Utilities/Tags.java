/*
 * Holds shared string constants in one static class: a base server address, a media address built
 * from it, three status messages, and many short key strings, mostly Spanish words, that other
 * code refers to by name. Some fields are final constants and others are plain static fields that
 * can be reassigned at run time. Several names share one value, so using either name gives the
 * same key. In the shown code, DialogX switches on EMAIL and NAME to choose how its edit field
 * behaves.
 */
package dac.corp.ecodreams.Utilities;

public class Tags
{
    /**
     * Base address that MEDIA is built from; it is not final, so code may change it at run time.
     */
    public static String SERVIDOR= "https://server.example/";

    /**
     * Computed once when Tags is first initialized, so a later change to SERVIDOR does not update
     * MEDIA. Example: MEDIA is the SERVIDOR string followed directly by static/media/.
     */
    public static String MEDIA= SERVIDOR+"static/media/";
    /**
     * Three human-readable status messages in Spanish, kept as final constants.
     */
    public static final String LOGGED_IN="Usuario logueado";
    public static final String NOT_LOGGED_IN="Usuario no logueado";
    public static final String REGISTERED_USER="Usuario creado correctamente";

    /**
     * Keys for offer data; OFERTAS_DESTACADAS holds ofertas_cpc, so its name and its value differ.
     */
    public static final String OFERTA= "oferta";
    public static final String OFERTAS= "ofertas";
    public static final String OFERTAS_DESTACADAS= "ofertas_cpc";
    public static final String EMPRESAS_DESTACADAS= "empresas_destacadas";
    public static final String OFERTAS_FLASH= "ofertas_flash";
    public static final String MIS_OFERTAS= "misofertas";
    public static final String MIS_OFERTAS_FLASH= "misofertasflash";
    public static final String OFERTA_FLASH= "oferta_flash";
    public static final String PK = "pk";
    public static final String IMAGE="imagen";
    public static final String LONGITUD="lng";
    public static final String LATITUD="lat";
    public static final String TIPO_USUARIO= "user";

    /**
     * EMAIL and NAME must stay final with constant initializers, because DialogX.dialogDataEdit
     * uses them as switch case labels; making either non-final breaks compilation.
     */
    public static final String NAME="nombre";
    public static final String PASSWORD= "password";
    public static final String EMAIL="email";
    public static final String MESSAGE="message";
    /**
     * USERNAME is not final, unlike its neighbours, so it can be reassigned at run time.
     */
    public static String USERNAME="username";
    public static final String ECO_PUNTOS="eco_puntos";
    public static final String ECO_PUNTOS_NECESARIOS="eco_puntos_necesarios";
    public static final String CATEGORIA="categoria";
    public static final String CATEGORIAS="categorias";

    public static final String OK="ok";

    public static final String RESULT = "result";
    public static final String TOKEN="token";
    public static final String CODE_OK="code_ok";
    public static final String LOCALIDAD="localidad";
    /**
     * PROVINCIA holds the same value, provincia, as PROVINCE further down.
     */
    public static final String PROVINCIA="provincia";
    public static final String MY_OFFER="mi_oferta";
    public static final String BIRTH_DATE="fecha_nacimiento";
    public static final String SEX="sexo";
    public static final String TIPO_SESION="tipo_sesion";
    public static final String TOKEN_GOOGLE="token_google";
    public static final String USER_ID="usuario_id";

    /**
     * From here on most fields are non-final statics, so none of them can serve as a switch case
     * label and any code may reassign them.
     */
    public static String USER= "usuario";
    public static String LASTNAME="apellidos";
    /**
     * PHONE and TLF_NUMBER both hold telefono, and PHOTO and FOTO both hold foto, so either name
     * in each pair yields the same key.
     */
    public static String PHONE= "telefono";
    public static String PHOTO= "foto";
    public static String SCORE="puntuacion";
    public static String RANKING= "ranking";
    public static String BALANCE= "saldo";
    public static String TEAM="equipo";
    /**
     * TYPE and TIPO both hold tipo.
     */
    public static String TYPE="tipo";
    public static String ID_NOTIF= "id_notificacion";
    public static String DATA= "datos";
    public static String STOCK= "stock";
    public static String CLICk= "click";
    public static String COMPANY="empresa";
    public static String COMPANY_PK="empresa_pk";
    public static String ACTIVO="activo";
    public static String FOTO="foto";
    public static String DESCRIPCION_CORTA="descripcion_corta";
    public static String DESCRIPCION_LARGA="descripcion_larga";
    public static String URL_CANEJO="url_canjeo";
    public static String PVP_DESCUENTO="PVP_descuento";
    public static String PVP="PVP";
    public static String PAGADA="pagada";
    public static String FECHA_INICIO="fecha_inicio";
    public static String FECHA_FIN="fecha_fin";
    public static String MOSTRAR_PVP="mostrar_PVP";
    public static String COMPRAR_DIRECTAMENTE="comprar_directamente";
    public static String COMPRAR_AHORA="comprar_ahora";
    public static String FINEXISTENCIAS="hasta_fin_de_existencias";
    public static String DEVOLUCION_POSIBLE="devolucion_posible";
    public static String PK_MIOFERTA="pk_mioferta";
    public static String VIDEOLOWERCASE="video";
    public static String ONLINE="online";
    public static String ICON="icon";
    public static String MOSTRAR_FORMULARIO="mostrar_formulario";
    public static String FORMULARIO="formulario";
    public static String ID_ONLINE="id_online";
    public static String CELDAS="celdas";
    public static String CODE="codigo";
    public static String DESCRIPTION="descripcion";
    public static String FILTRO="filtro";
    public static String CARGA="carga";
    public static String ORDEN="orden";
    public static String COLOR="color";
    public static String CIF="CIF";
    /**
     * ADDRESS, ALIAS, TLF_NUMBER, CITY, ZIP_CODE, PROVINCE and COUNTRY hold the same words as the
     * Address field names that DialogX.dialogEditAddress copies from, as does EMAIL.
     */
    public static String ADDRESS= "direccion";
    public static String CP= "cp";
    public static String FACEBOOK= "facebook";
    public static String INSTAGRAM= "instagram";
    public static String TWITTER= "twitter";
    public static String WEB= "web";
    public static String ALIAS= "alias";
    public static String TLF_NUMBER= "telefono";
    public static String CITY= "poblacion";
    public static String ZIP_CODE= "codigo_postal";
    public static String PROVINCE= "provincia";
    public static String COUNTRY= "pais";
    public static String LIST= "lista";
    public static String TIPO= "tipo";
    public static String VOLUMEN= "volumen";
    public static String BAR_CODE= "bar_code";
    public static String CATEGORIA_PK= "categoria_pk";
    public static String OFERTA_PK= "oferta_pk";
    public static String PK_OFERTA= "pk_ofertas";
    public static String CARREFOUR="Carrefour";
    public static String GRANADA="Granada CF";
    public static String MY_COMPANIES="empresas";
    public static String COMPANY_PHOTO="empresa_foto";
    public static String SUBSIDIARIES="filiales";
    public static String CONTENEDORES_OFERTAS="contenedores_ofertas";
    public static String CONTAINER="contenedor";
    public static String ON_BACK= "back";
    public static String SEARCH= "search";
    public static String TEXT= "texto";
    public static String FAVORITO= "favorito";
    public static String POINTS= "puntos";
    public static String TITULO= "titulo";
    public static String RESPUESTA= "respuesta";
    public static String FAQ= "faqs";
    public static String ANTIGUA= "antigua";
    public static String NUEVA= "nueva";
    public static String ANTIGUO= "antiguo";
    public static String NUEVO= "nuevo";
    public static String ADVANTAGES= "advantages";
    /**
     * PAGE and HAS_NEXT each have a separate _FLASH variant with its own distinct value.
     */
    public static String PAGE="pagina";
    public static String PAGE_FLASH="pagina_flash";
    public static String HAS_NEXT="has_next";
    public static String HAS_NEXT_FLASH="has_next_flash";
    public static String OFERTAS_RELACIONADAS="ofertas_relacionadas";
    /**
     * OSREGISTRATION and OSUSER are final constants again, unlike the fields around them.
     */
    public static final String OSREGISTRATION= "os_registration";
    public static final String OSUSER= "os_user";
    public static String SIGN_OUT= "sign_out";


}
