/*
 * The actions a request header may name for a module.
 */
package android.imobie.com.communicate;

public enum EnumOperate {
    IMPORT, SYNC, EXPORT, QUERY, THUMBNAIL, DELETE, ExportFileBytes, ATTACHMENT, SETSMSAPP,
    CHECKSMSDEFAPP, SWITCH
}
