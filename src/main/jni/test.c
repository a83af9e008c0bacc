/*
 * The native library `test` that ActivityBase and acv.AcvBase load. A request URL is the setting
 * string server_url (res/values/server.xml, read through the Context) plus a server key (a server id
 * such as 1, 2 or -1, or a server name such as AcvBase.DEFAULT_MAINSERVER) plus a path; the answer is
 * fetched with plain HTTP/1.0 and handed back as the Java callers expect it. Any failure (no setting,
 * no connection, a status other than 200) gives null. The other version's lists come as plain text:
 * one object per line, its String fields separated by tabs.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define PKG "com/hd/desktop/beauty/stockings/girl/"
#define AB(type, name) JNIEXPORT type JNICALL Java_com_hd_desktop_beauty_stockings_girl_ActivityBase_##name
#define ACV(type, name) JNIEXPORT type JNICALL Java_com_hd_desktop_beauty_stockings_girl_acv_AcvBase_##name

static const char *WALL_FIELDS[] = {"name", "thumb", "big"};
static const char *APP_FIELDS[] = {"appPKGName", "appName", "appIconURL", "rank"};
static const char *SERVER_FIELDS[] = {"mainServer", "appsServer", "showInfo", "updatePKGName", "updateLevel"};

/* Clears a pending Java exception; true when there was one. */
static int failed(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

static char *utf(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (s == NULL || (c = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
        return NULL;
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
    va_list args;
    jobject r;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m == NULL)
        return NULL;
    va_start(args, sig);
    r = (*env)->CallObjectMethodV(env, obj, m, args);
    va_end(args);
    return r;
}

/* ctx.getString(ctx.getResources().getIdentifier("server_url", "string", ctx.getPackageName())) */
static char *server_url(JNIEnv *env, jobject ctx)
{
    jobject res, pkg, s = NULL;
    jmethodID m;
    if (ctx == NULL)
        return NULL;
    res = call(env, ctx, "getResources", "()Landroid/content/res/Resources;");
    pkg = failed(env) ? NULL : call(env, ctx, "getPackageName", "()Ljava/lang/String;");
    if (!failed(env) && res != NULL && pkg != NULL) {
        m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, res), "getIdentifier",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
        jint id = m == NULL ? 0 : (*env)->CallIntMethod(env, res, m, (*env)->NewStringUTF(env, "server_url"),
                (*env)->NewStringUTF(env, "string"), pkg);
        if (!failed(env) && id != 0)
            s = call(env, ctx, "getString", "(I)Ljava/lang/String;", id);
    }
    return failed(env) ? NULL : utf(env, s);
}

/* server_url + key + "/" + dir + path, malloc'd, or NULL */
static char *make_url(JNIEnv *env, jobject ctx, const char *key, const char *dir, const char *path)
{
    char *base = server_url(env, ctx), *url = NULL;
    if (base != NULL && key != NULL && path != NULL
            && (url = malloc(strlen(base) + strlen(key) + strlen(dir) + strlen(path) + 2)) != NULL)
        sprintf(url, "%s%s/%s%s", base, key, dir, path);
    free(base);
    return url;
}

static char *url_id(JNIEnv *env, jobject ctx, jint id, const char *dir, jstring path)
{
    char key[16], *p = utf(env, path), *url;
    snprintf(key, sizeof key, "%d", (int) id);
    url = make_url(env, ctx, key, dir, p);
    free(p);
    return url;
}

/* with a server name for the key; a NULL path adds nothing after dir */
static char *url_name(JNIEnv *env, jobject ctx, jstring name, const char *dir, jstring path)
{
    char *key = utf(env, name), *p = path == NULL ? strdup("") : utf(env, path);
    char *url = make_url(env, ctx, key, dir, p);
    free(key);
    free(p);
    return url;
}

/* AcvBase.DEFAULT_MAINSERVER or DEFAULT_APPSSERVER, the server names used where no name is given */
static jstring default_server(JNIEnv *env, const char *field)
{
    jclass cls = (*env)->FindClass(env, PKG "acv/AcvBase");
    jfieldID f = cls == NULL ? NULL : (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
    if (failed(env) || f == NULL)
        return NULL;
    return (*env)->GetStaticObjectField(env, cls, f);
}

/* GET url over HTTP/1.0: the body of a 200 answer (NUL-terminated, its length in *len), or NULL */
static char *http_get(const char *url, size_t *len)
{
    char host[256], port[8] = "80", *buf = NULL, *body = NULL, *req, *q;
    const char *auth, *path;
    size_t hl, n = 0, cap = 0;
    ssize_t k;
    int fd = -1, done = 0, status;
    struct addrinfo hints, *ai;
    struct timeval tv = {15, 0};

    if (url == NULL || strncmp(url, "http://", 7) != 0)
        return NULL;
    auth = url + 7;
    path = auth + strcspn(auth, "/");
    hl = strcspn(auth, ":/");
    if (hl == 0 || hl >= sizeof host || (auth[hl] == ':' && (size_t) (path - auth - hl - 1) >= sizeof port))
        return NULL;
    memcpy(host, auth, hl);
    host[hl] = 0;
    if (auth[hl] == ':') {
        memcpy(port, auth + hl + 1, path - auth - hl - 1);
        port[path - auth - hl - 1] = 0;
    }
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai) != 0)
        return NULL;
    fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(ai);
    if (fd < 0 || (req = malloc(3 * strlen(path) + (path - auth) + 64)) == NULL) {
        if (fd >= 0)
            close(fd);
        return NULL;
    }
    /* the path goes out as given, with spaces and other bytes outside printable ASCII escaped */
    q = req + sprintf(req, "GET %s", *path ? "" : "/");
    for (const unsigned char *c = (const unsigned char *) path; *c; c++)
        q += sprintf(q, *c <= 0x20 || *c >= 0x7f ? "%%%02X" : "%c", *c);
    q += sprintf(q, " HTTP/1.0\r\nHost: %.*s\r\nConnection: close\r\n\r\n", (int) (path - auth), auth);
    if (send(fd, req, q - req, MSG_NOSIGNAL) == q - req) {
        for (;;) {
            if (n + 4096 > cap) {
                if ((q = realloc(buf, cap = 2 * cap + 4096)) == NULL)
                    break;
                buf = q;
            }
            if ((k = recv(fd, buf + n, cap - n - 1, 0)) < 0 && errno == EINTR)
                continue;
            if (k <= 0) {
                done = k == 0; /* the answer ends where the server closes */
                break;
            }
            n += k;
        }
    }
    free(req);
    close(fd);
    if (done && buf != NULL) {
        buf[n] = 0;
        q = strstr(buf, "\r\n\r\n");
        if (sscanf(buf, "HTTP/%*s %d", &status) == 1 && status == 200 && q != NULL
                && (body = malloc(n - (q + 4 - buf) + 1)) != NULL) {
            *len = n - (q + 4 - buf);
            memcpy(body, q + 4, *len + 1);
        }
    }
    free(buf);
    return body;
}

static jbyteArray get_bytes(JNIEnv *env, char *url)
{
    size_t n;
    char *body = http_get(url, &n);
    jbyteArray r = body == NULL ? NULL : (*env)->NewByteArray(env, n);
    if (r != NULL)
        (*env)->SetByteArrayRegion(env, r, 0, n, (const jbyte *) body);
    free(body);
    free(url);
    return r;
}

/* the body of a GET of url as a String, decoded as UTF-8 */
static jstring get_string(JNIEnv *env, char *url)
{
    jbyteArray b = get_bytes(env, url);
    jclass cls = b == NULL ? NULL : (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL)
        return NULL;
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V"), b,
            (*env)->NewStringUTF(env, "UTF-8"));
}

/* sets a String field; a field the class lacks is skipped */
static void set_field(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
    jstring s;
    if (failed(env) || f == NULL)
        return;
    s = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, f, s);
    (*env)->DeleteLocalRef(env, s);
}

/* a new object of class cls (the line itself, a String, when cls is NULL), its fields set from the
   tab-separated values of line */
static jobject from_line(JNIEnv *env, jclass cls, char *line, const char **fields, int nf)
{
    jobject o;
    if (cls == NULL)
        return (*env)->NewStringUTF(env, line);
    o = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    for (int i = 0; i < nf && line != NULL && o != NULL; i++) {
        char *tab = strchr(line, '\t');
        if (tab != NULL)
            *tab++ = 0;
        set_field(env, o, fields[i], line);
        line = tab;
    }
    return o;
}

/* an ArrayList of one object per non-empty line of text */
static jobject list_of(JNIEnv *env, char *text, const char *cls_name, const char **fields, int nf)
{
    jclass list_cls = (*env)->FindClass(env, "java/util/ArrayList");
    jclass cls = cls_name == NULL ? NULL : (*env)->FindClass(env, cls_name);
    jobject list = (*env)->NewObject(env, list_cls, (*env)->GetMethodID(env, list_cls, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, list_cls, "add", "(Ljava/lang/Object;)Z");
    char *save = NULL;
    if (list == NULL || (cls_name != NULL && cls == NULL))
        return NULL;
    for (char *line = strtok_r(text, "\r\n", &save); line != NULL; line = strtok_r(NULL, "\r\n", &save)) {
        jobject o = from_line(env, cls, line, fields, nf);
        (*env)->CallBooleanMethod(env, list, add, o);
        (*env)->DeleteLocalRef(env, o);
        if ((*env)->ExceptionCheck(env))
            return NULL;
    }
    return list;
}

static jobject get_list(JNIEnv *env, char *url, const char *cls_name, const char **fields, int nf)
{
    size_t n;
    char *body = http_get(url, &n);
    jobject list = body == NULL ? NULL : list_of(env, body, cls_name, fields, nf);
    free(body);
    free(url);
    return list;
}

/* hands Uri.parse(url) to view.<method>(Uri); returns url as a String, or NULL when that threw */
static jstring show(JNIEnv *env, jobject view, const char *method, char *url)
{
    jstring r = url == NULL ? NULL : (*env)->NewStringUTF(env, url);
    jclass uri_cls = r == NULL || view == NULL ? NULL : (*env)->FindClass(env, "android/net/Uri");
    if (uri_cls != NULL) {
        jobject uri = (*env)->CallStaticObjectMethod(env, uri_cls, (*env)->GetStaticMethodID(env, uri_cls, "parse",
                "(Ljava/lang/String;)Landroid/net/Uri;"), r);
        jmethodID m = (*env)->ExceptionCheck(env) ? NULL
                : (*env)->GetMethodID(env, (*env)->GetObjectClass(env, view), method, "(Landroid/net/Uri;)V");
        if (m != NULL && uri != NULL)
            (*env)->CallVoidMethod(env, view, m, uri);
    }
    free(url);
    return (*env)->ExceptionCheck(env) ? NULL : r;
}

AB(jstring, connectImageAppIcon)(JNIEnv *env, jobject thiz, jobject ctx, jobject view, jstring url)
{
    return show(env, view, "setImageURI", utf(env, url));
}

AB(jstring, connectImageThumb)(JNIEnv *env, jobject thiz, jobject ctx, jobject view, jstring name, jint serverID)
{
    return show(env, view, "setImageURI", url_id(env, ctx, serverID, "thumb/", name));
}

AB(jstring, connectImageBig)(JNIEnv *env, jobject thiz, jobject ctx, jobject view, jstring name, jint serverID)
{
    return show(env, view, "setPhotoUri", url_id(env, ctx, serverID, "big/", name));
}

AB(jstring, iyp)(JNIEnv *env, jobject thiz, jobject ctx, jstring name, jint serverID)
{
    return show(env, NULL, NULL, url_id(env, ctx, serverID, "big/", name));
}

AB(jstring, connectRDB)(JNIEnv *env, jobject thiz, jobject ctx, jstring path, jint serverID)
{
    return get_string(env, url_id(env, ctx, serverID, "", path));
}

AB(jstring, connectAppsJson)(JNIEnv *env, jobject thiz, jobject ctx, jstring name)
{
    return get_string(env, url_name(env, ctx, default_server(env, "DEFAULT_APPSSERVER"), "", name));
}

ACV(jbyteArray, mIConnect)(JNIEnv *env, jobject thiz, jobject ctx, jstring server, jstring name, jstring type)
{
    return get_bytes(env, url_name(env, ctx, server, "acv/big/", name));
}

ACV(jbyteArray, mTConnect)(JNIEnv *env, jobject thiz, jobject ctx, jstring server, jstring name, jstring type)
{
    return get_bytes(env, url_name(env, ctx, server, "acv/thumb/", name));
}

ACV(jobject, getAllServers)(JNIEnv *env, jobject thiz, jobject ctx)
{
    size_t n;
    char *url = url_name(env, ctx, default_server(env, "DEFAULT_MAINSERVER"), "acv/servers", NULL);
    char *body = http_get(url, &n);
    jclass cls = body == NULL ? NULL : (*env)->FindClass(env, PKG "ServerUnit");
    jobject r = NULL;
    if (cls != NULL) {
        body[strcspn(body, "\r\n")] = 0;
        r = from_line(env, cls, body, SERVER_FIELDS, 5);
    }
    free(body);
    free(url);
    return r;
}

ACV(jobject, getAllApps)(JNIEnv *env, jobject thiz, jobject ctx, jstring server)
{
    return get_list(env, url_name(env, ctx, server, "acv/apps", NULL), PKG "AppUnit", APP_FIELDS, 4);
}

ACV(jobject, getAllPublicApps)(JNIEnv *env, jobject thiz, jobject ctx, jstring server)
{
    return get_list(env, url_name(env, ctx, server, "acv/public_apps", NULL), PKG "AppUnit", APP_FIELDS, 4);
}

ACV(jobject, getPageData)(JNIEnv *env, jobject thiz, jobject ctx, jstring url)
{
    return get_list(env, utf(env, url), PKG "Wall", WALL_FIELDS, 3);
}

/* the page URLs of one big page of a category ("<name>/" + bigPage); sets thiz.totalNums to the
   category's number of walls, the first line of the answer */
ACV(jobject, getAllPages)(JNIEnv *env, jobject thiz, jobject ctx, jstring server, jstring category, jstring bigPage,
        jstring activity)
{
    size_t n;
    char *key = utf(env, server), *cat = utf(env, category), *page = utf(env, bigPage), *path = NULL, *url, *body, *nl;
    jobject list = NULL;
    if (cat != NULL && page != NULL && (path = malloc(strlen(cat) + strlen(page) + 1)) != NULL)
        sprintf(path, "%s%s", cat, page);
    url = make_url(env, ctx, key, "acv/pages/", path);
    body = http_get(url, &n);
    if (body != NULL && (nl = strchr(body, '\n')) != NULL) {
        *nl = 0;
        set_field(env, thiz, "totalNums", body);
        list = list_of(env, nl + 1, NULL, NULL, 0);
    }
    free(key);
    free(cat);
    free(page);
    free(path);
    free(url);
    free(body);
    return list;
}
