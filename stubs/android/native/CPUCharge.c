/*
 * Stand-in for libCPUCharge, the card-crypto library of the CPU (PBOC) parking-card screens
 * com.selnoto.charge.MainActivity, Main3Activity and YWMainActivity. Own DES (FIPS 46 tables).
 *
 *   fdENcry(index, serial[8], masterKey[16]) -> 16-byte card key: the master key diversified
 *       with the card serial, 3DES(mk, serial) || 3DES(mk, ~serial). index is the key's index on
 *       the card (always 1 here); the master key passed is already the one for it.
 *   DES3(data, key[16]) -> 2-key 3DES (K1 K2 K1) ECB encryption of data, zero-padded to whole
 *       blocks. The callers' first block (random 4, online counter 2, terminal serial 2) gives the
 *       purchase session key in the first 8 bytes.
 *   fdMAC8(key, data) -> 4-byte MAC1 of the purchase command: single DES CBC MAC, zero IV, with
 *       the session key (first 8 bytes of key), over the MAC1 data at the start of data (amount 4,
 *       type 1, terminal 6, date-time 7) padded with 80 00...
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAC1_DATA_LEN 18

static const unsigned char IP[64] = {
	58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
	62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
	57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
	61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7};
static const unsigned char FP[64] = {
	40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
	38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
	36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
	34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25};
static const unsigned char E[48] = {
	32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
	16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1};
static const unsigned char P[32] = {
	16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
	2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25};
static const unsigned char PC1[56] = {
	57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
	10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
	63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
	14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4};
static const unsigned char PC2[48] = {
	14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
	41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};
static const unsigned char SHIFTS[16] = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
static const unsigned char S[8][64] = {
	{14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
	 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
	 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
	 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
	{15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
	 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
	 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
	 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
	{10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
	 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
	 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
	 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
	{7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
	 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
	 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
	 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
	{2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
	 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
	 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
	 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
	{12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
	 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
	 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
	 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
	{4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
	 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
	 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
	 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
	{13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
	 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
	 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
	 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}};

/* Bit i of the table (1 = most significant of the in_bits) becomes the next output bit. */
static uint64_t permute(uint64_t in, int in_bits, const unsigned char *table, int n) {
	uint64_t out = 0;
	int i;
	for (i = 0; i < n; i++)
		out = (out << 1) | ((in >> (in_bits - table[i])) & 1);
	return out;
}

static uint64_t load64(const unsigned char *b) {
	uint64_t v = 0;
	int i;
	for (i = 0; i < 8; i++)
		v = (v << 8) | b[i];
	return v;
}

static void store64(uint64_t v, unsigned char *b) {
	int i;
	for (i = 7; i >= 0; i--, v >>= 8)
		b[i] = (unsigned char) v;
}

static void key_schedule(const unsigned char *key8, uint64_t sub[16]) {
	uint64_t cd = permute(load64(key8), 64, PC1, 56);
	uint32_t c = (uint32_t) (cd >> 28), d = (uint32_t) (cd & 0xfffffff);
	int r;
	for (r = 0; r < 16; r++) {
		c = ((c << SHIFTS[r]) | (c >> (28 - SHIFTS[r]))) & 0xfffffff;
		d = ((d << SHIFTS[r]) | (d >> (28 - SHIFTS[r]))) & 0xfffffff;
		sub[r] = permute(((uint64_t) c << 28) | d, 56, PC2, 48);
	}
}

static uint32_t feistel(uint32_t r, uint64_t k) {
	uint64_t e = permute(r, 32, E, 48) ^ k;
	uint32_t out = 0;
	int j;
	for (j = 0; j < 8; j++) {
		unsigned six = (unsigned) (e >> (42 - 6 * j)) & 0x3f;
		out = (out << 4) | S[j][(((six >> 4) & 2) | (six & 1)) * 16 + ((six >> 1) & 0xf)];
	}
	return (uint32_t) permute(out, 32, P, 32);
}

static uint64_t des_block(uint64_t block, const unsigned char *key8, int decrypt) {
	uint64_t sub[16], ip;
	uint32_t l, r, t;
	int i;
	key_schedule(key8, sub);
	ip = permute(block, 64, IP, 64);
	l = (uint32_t) (ip >> 32);
	r = (uint32_t) ip;
	for (i = 0; i < 16; i++) {
		t = r;
		r = l ^ feistel(r, sub[decrypt ? 15 - i : i]);
		l = t;
	}
	return permute(((uint64_t) r << 32) | l, 64, FP, 64);
}

/* 2-key triple DES encryption: K1 = key[0..7], K2 = key[8..15]. */
static uint64_t des3_block(uint64_t block, const unsigned char *key16) {
	return des_block(des_block(des_block(block, key16, 0), key16 + 8, 1), key16, 0);
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *b, int n) {
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) b);
	return a;
}

/* The array's bytes, at least min long (zero-filled past its end). Free with free(). */
static unsigned char *from_java(JNIEnv *env, jbyteArray a, int min, int *len) {
	int n = (*env)->GetArrayLength(env, a);
	unsigned char *b = calloc(n > min ? n : min, 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) b);
	*len = n;
	return b;
}

static jbyteArray des3(JNIEnv *env, jbyteArray data, jbyteArray key) {
	int n, kn, i, padded;
	unsigned char *d = from_java(env, data, 0, &n), *k = from_java(env, key, 16, &kn), *out;
	jbyteArray result;
	padded = (n + 7) / 8 * 8;
	out = calloc(padded + 8, 1);
	memcpy(out, d, n);
	for (i = 0; i < padded; i += 8)
		store64(des3_block(load64(out + i), k), out + i);
	result = to_java(env, out, padded);
	free(d);
	free(k);
	free(out);
	return result;
}

static jbyteArray diversify(JNIEnv *env, jbyteArray serial, jbyteArray master) {
	int sn, kn;
	unsigned char *s = from_java(env, serial, 8, &sn), *k = from_java(env, master, 16, &kn);
	unsigned char out[16];
	uint64_t factor = load64(s);
	jbyteArray result;
	store64(des3_block(factor, k), out);
	store64(des3_block(~factor, k), out + 8);
	result = to_java(env, out, 16);
	free(s);
	free(k);
	return result;
}

static jbyteArray mac1(JNIEnv *env, jbyteArray key, jbyteArray data) {
	int kn, n, len, i;
	unsigned char *k = from_java(env, key, 8, &kn), *d = from_java(env, data, 0, &n);
	unsigned char buf[MAC1_DATA_LEN + 8], out[8];
	uint64_t chain = 0;
	jbyteArray result;
	len = n < MAC1_DATA_LEN ? n : MAC1_DATA_LEN;
	memset(buf, 0, sizeof buf);
	memcpy(buf, d, len);
	buf[len] = 0x80;
	for (i = 0; i <= len; i += 8)
		chain = des_block(chain ^ load64(buf + i), k, 0);
	store64(chain, out);
	result = to_java(env, out, 4);
	free(k);
	free(d);
	return result;
}

#define CPU_CHARGE_EXPORTS(CLS) \
	JNIEXPORT jbyteArray JNICALL Java_com_selnoto_charge_##CLS##_DES3( \
			JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key) { \
		return des3(env, data, key); \
	} \
	JNIEXPORT jbyteArray JNICALL Java_com_selnoto_charge_##CLS##_fdENcry( \
			JNIEnv *env, jclass cls, jshort index, jbyteArray serial, jbyteArray master) { \
		return diversify(env, serial, master); \
	} \
	JNIEXPORT jbyteArray JNICALL Java_com_selnoto_charge_##CLS##_fdMAC8( \
			JNIEnv *env, jclass cls, jbyteArray key, jbyteArray data) { \
		return mac1(env, key, data); \
	}

CPU_CHARGE_EXPORTS(MainActivity)
CPU_CHARGE_EXPORTS(Main3Activity)
CPU_CHARGE_EXPORTS(YWMainActivity)
