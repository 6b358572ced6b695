/*
 * Stand-in for the native library "Patcher" (library.jni.Patcher.JNI): a real binary diff and
 * patch in a simple format of its own (not bsdiff):
 *   "PATCHER1", u64 size of the new file, then records until the end:
 *   'C' u64 offset u64 length   copy length bytes of the old file from offset
 *   'A' u64 length bytes        add these bytes
 * The diff finds 16-byte blocks of the old file in the new one through a hash table and extends
 * each match as far as it goes (trying at most 64 places per block); whatever matches nothing is
 * added literally. Numbers are little
 * endian.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define BLOCK 16
#define HASH_BITS 20
#define MAGIC "PATCHER1"

static unsigned char *read_all(const char *path, size_t *size)
{
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(n > 0 ? n : 1);
    if (buf && fread(buf, 1, n, f) != (size_t) n) { free(buf); buf = NULL; }
    fclose(f);
    *size = n;
    return buf;
}

static void put_u64(FILE *f, uint64_t v)
{
    for (int i = 0; i < 8; i++) fputc((int) (v >> (8 * i)) & 0xff, f);
}

static int get_u64(FILE *f, uint64_t *v)
{
    *v = 0;
    for (int i = 0; i < 8; i++) {
        int c = fgetc(f);
        if (c == EOF) return 0;
        *v |= (uint64_t) c << (8 * i);
    }
    return 1;
}

static uint32_t hash_block(const unsigned char *p)
{
    uint32_t h = 2166136261u;
    for (int i = 0; i < BLOCK; i++) h = (h ^ p[i]) * 16777619u;
    return h >> (32 - HASH_BITS);
}

static void flush_add(FILE *out, const unsigned char *p, size_t len)
{
    if (len == 0) return;
    fputc('A', out);
    put_u64(out, len);
    fwrite(p, 1, len, out);
}

static int diff(const char *old_path, const char *new_path, const char *patch_path)
{
    size_t olen, nlen;
    unsigned char *o = read_all(old_path, &olen), *n = read_all(new_path, &nlen);
    FILE *out = (o && n) ? fopen(patch_path, "wb") : NULL;
    int ok = out != NULL;
    if (ok) {
        size_t blocks = olen / BLOCK;
        long *head = malloc(sizeof(long) << HASH_BITS), *next = malloc(sizeof(long) * (blocks + 1));
        memset(head, 0xff, sizeof(long) << HASH_BITS);
        for (size_t b = 0; b < blocks; b++) {
            uint32_t h = hash_block(o + b * BLOCK);
            next[b] = head[h];
            head[h] = (long) b;
        }
        fwrite(MAGIC, 1, 8, out);
        put_u64(out, nlen);
        size_t i = 0, lit = 0;
        while (i < nlen) {
            size_t best_len = 0, best_off = 0;
            if (i + BLOCK <= nlen) {
                long tries = 0;
                for (long b = head[hash_block(n + i)]; b >= 0 && tries++ < 64; b = next[b]) {
                    size_t off = (size_t) b * BLOCK, len = 0;
                    while (off + len < olen && i + len < nlen && o[off + len] == n[i + len]) len++;
                    if (len > best_len) { best_len = len; best_off = off; }
                }
            }
            if (best_len >= BLOCK) {
                flush_add(out, n + lit, i - lit);
                fputc('C', out);
                put_u64(out, best_off);
                put_u64(out, best_len);
                i += best_len;
                lit = i;
            } else {
                i++;
            }
        }
        flush_add(out, n + lit, nlen - lit);
        ok = fclose(out) == 0;
        free(head);
        free(next);
    }
    free(o);
    free(n);
    return ok;
}

static int patch(const char *old_path, const char *patch_path, const char *new_path)
{
    size_t olen;
    unsigned char *o = read_all(old_path, &olen);
    FILE *in = o ? fopen(patch_path, "rb") : NULL;
    FILE *out = in ? fopen(new_path, "wb") : NULL;
    char magic[8];
    uint64_t size, written = 0, a, b;
    int ok = out && fread(magic, 1, 8, in) == 8 && memcmp(magic, MAGIC, 8) == 0 && get_u64(in, &size);
    int op;
    while (ok && (op = fgetc(in)) != EOF) {
        if (op == 'C' && get_u64(in, &a) && get_u64(in, &b) && a <= olen && b <= olen - a) {
            ok = fwrite(o + a, 1, b, out) == b;
            written += b;
        } else if (op == 'A' && get_u64(in, &a)) {
            for (; ok && a > 0; a--, written++) {
                int c = fgetc(in);
                ok = c != EOF && fputc(c, out) != EOF;
            }
        } else {
            ok = 0;
        }
    }
    ok = ok && written == size;
    if (in) fclose(in);
    if (out && fclose(out) != 0) ok = 0;
    if (out && !ok) remove(new_path);
    free(o);
    return ok;
}

static jboolean call(JNIEnv *env, jstring a, jstring b, jstring c,
                     int (*fn)(const char *, const char *, const char *))
{
    if (!a || !b || !c) return JNI_FALSE;
    const char *pa = (*env)->GetStringUTFChars(env, a, NULL);
    const char *pb = (*env)->GetStringUTFChars(env, b, NULL);
    const char *pc = (*env)->GetStringUTFChars(env, c, NULL);
    int ok = fn(pa, pb, pc);
    (*env)->ReleaseStringUTFChars(env, a, pa);
    (*env)->ReleaseStringUTFChars(env, b, pb);
    (*env)->ReleaseStringUTFChars(env, c, pc);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_library_jni_Patcher_00024JNI_native_1diff(JNIEnv *env, jclass cls,
        jstring old_path, jstring new_path, jstring patch_path)
{
    return call(env, old_path, new_path, patch_path, diff);
}

JNIEXPORT jboolean JNICALL Java_library_jni_Patcher_00024JNI_native_1patch(JNIEnv *env, jclass cls,
        jstring old_path, jstring patch_path, jstring new_path)
{
    return call(env, old_path, patch_path, new_path, patch);
}
