/* Writing 16-bit mono PCM WAV files, shared by the JNI libraries. */
#ifndef WAV_H
#define WAV_H

#include <stdio.h>
#include <stdint.h>

static void wav_put16(FILE *f, uint16_t v) {
    fputc(v & 0xff, f);
    fputc(v >> 8, f);
}

static void wav_put32(FILE *f, uint32_t v) {
    wav_put16(f, v & 0xffff);
    wav_put16(f, v >> 16);
}

/* The header of a 16-bit mono file of the given rate holding the given number of samples. */
static void wav_header(FILE *f, uint32_t rate, uint32_t samples) {
    fwrite("RIFF", 1, 4, f);
    wav_put32(f, 36 + samples * 2);
    fwrite("WAVEfmt ", 1, 8, f);
    wav_put32(f, 16);
    wav_put16(f, 1);
    wav_put16(f, 1);
    wav_put32(f, rate);
    wav_put32(f, rate * 2);
    wav_put16(f, 2);
    wav_put16(f, 16);
    fwrite("data", 1, 4, f);
    wav_put32(f, samples * 2);
}

#endif
