#!/usr/bin/env python3
"""Swaps two resource type ids in an aapt-built resources.ap_ and in R.java files.

R.java keeps the ids of the build that wrote it, where anim is type 0x01. Debian's aapt
insists that type 0x01 is attr, so res/values/public.xml parks anim at a free type id and
this script then swaps that id with attr's everywhere: in resources.arsc (type chunks, type
names, references, style keys and parents) and in every compiled XML file.
Usage: retype.py RESOURCES_AP TYPE_A TYPE_B R_JAVA_DIR
"""
import os, re, struct, sys, zipfile

REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute and their dynamic forms


def remap(ident, a, b):
    if ident >> 24 == 0x7F and (ident >> 16) & 0xFF in (a, b):
        return (ident & 0xFF00FFFF) | ((b if (ident >> 16) & 0xFF == a else a) << 16)
    return ident


def value(buf, pos, a, b):
    """Remaps the Res_value at pos when it refers to a resource."""
    if buf[pos + 3] in REFERENCE_TYPES:
        word(buf, pos + 4, a, b)


def word(buf, pos, a, b):
    struct.pack_into("<I", buf, pos, remap(struct.unpack_from("<I", buf, pos)[0], a, b))


def table(buf, a, b):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        kind, head, size = struct.unpack_from("<HHI", buf, pos)
        if kind == 0x0200:
            package(buf, pos, head, size, a, b)
        pos += size


def package(buf, start, head, size, a, b):
    type_strings = start + struct.unpack_from("<I", buf, start + 268)[0]
    offsets = type_strings + struct.unpack_from("<H", buf, type_strings + 2)[0]
    i, j = offsets + 4 * (a - 1), offsets + 4 * (b - 1)
    buf[i:i + 4], buf[j:j + 4] = buf[j:j + 4], buf[i:i + 4]
    pos = start + head
    while pos < start + size:
        kind, chead, csize = struct.unpack_from("<HHI", buf, pos)
        if kind in (0x0201, 0x0202):
            buf[pos + 8] = b if buf[pos + 8] == a else a if buf[pos + 8] == b else buf[pos + 8]
        if kind == 0x0201:
            count, entries = struct.unpack_from("<II", buf, pos + 12)
            for n in range(count):
                off = struct.unpack_from("<I", buf, pos + chead + 4 * n)[0]
                if off == 0xFFFFFFFF:
                    continue
                entry = pos + entries + off
                esize, flags = struct.unpack_from("<HH", buf, entry)
                if flags & 0x0001:
                    word(buf, entry + 8, a, b)
                    maps = struct.unpack_from("<I", buf, entry + 12)[0]
                    for m in range(maps):
                        item = entry + esize + 12 * m
                        word(buf, item, a, b)
                        value(buf, item + 4, a, b)
                else:
                    value(buf, entry + esize, a, b)
        pos += csize


def xml(buf, a, b):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        kind, head, size = struct.unpack_from("<HHI", buf, pos)
        if kind == 0x0180:
            for n in range((size - head) // 4):
                word(buf, pos + head + 4 * n, a, b)
        elif kind == 0x0102:
            ext = pos + head
            first, each, count = struct.unpack_from("<HHH", buf, ext + 8)
            for n in range(count):
                value(buf, ext + first + each * n + 12, a, b)
        elif kind == 0x0104:
            value(buf, pos + head + 4, a, b)
        pos += size


def main(ap, a, b, r_dir):
    a, b = int(a, 0), int(b, 0)
    with zipfile.ZipFile(ap) as z:
        items = [(info, bytearray(z.read(info))) for info in z.infolist()]
    for info, buf in items:
        if info.filename == "resources.arsc":
            table(buf, a, b)
        elif info.filename.endswith(".xml") and buf[:2] == b"\x03\x00":
            xml(buf, a, b)
    with zipfile.ZipFile(ap, "w") as z:
        for info, buf in items:
            z.writestr(info, bytes(buf))
    pattern = re.compile(r"0x7f(%02x|%02x)([0-9a-f]{4})" % (a, b))
    for root, _, files in os.walk(r_dir):
        for name in files:
            path = os.path.join(root, name)
            text = open(path).read()
            text = pattern.sub(lambda m: "0x7f%02x%s" % (b if int(m.group(1), 16) == a else a, m.group(2)), text)
            open(path, "w").write(text)


if __name__ == "__main__":
    main(*sys.argv[1:])
