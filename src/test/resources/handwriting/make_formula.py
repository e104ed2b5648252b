# Makes the tiny formula encoder/decoder the handwriting test runs. The encoder averages the
# segment features C over the segments; the decoder reads width (feature 2) against height
# (feature 3): a wide stroke reads "-", a tall one "1", and the next token ends the formula.
import json, numpy as np, onnx
from onnx import helper, TensorProto, numpy_helper
F = 8
def save(g, name):
    m = helper.make_model(g, opset_imports=[helper.make_opsetid("", 13)])
    m.ir_version = 8
    onnx.checker.check_model(m)
    onnx.save(m, name)
enc = helper.make_graph([
    helper.make_node("ReduceMean", ["C"], ["M"], axes=[1], keepdims=0),
], "tiny_formula_encoder", [
    helper.make_tensor_value_info("P", TensorProto.FLOAT, [1, "S", 32, 6]),
    helper.make_tensor_value_info("PM", TensorProto.BOOL, [1, "S", 32]),
    helper.make_tensor_value_info("C", TensorProto.FLOAT, [1, "S", F]),
    helper.make_tensor_value_info("SM", TensorProto.BOOL, [1, "S"]),
], [helper.make_tensor_value_info("M", TensorProto.FLOAT, [1, F])])
save(enc, "formula_encoder.onnx")
c = lambda name, v, t=np.float32: numpy_helper.from_array(np.array(v, t), name)
dec = helper.make_graph([
    helper.make_node("Gather", ["M", "i2"], ["w"], axis=1),
    helper.make_node("Gather", ["M", "i3"], ["h"], axis=1),
    helper.make_node("Sub", ["w", "h"], ["d"]),
    helper.make_node("Mul", ["d", "ten"], ["dash"]),
    helper.make_node("Neg", ["dash"], ["one"]),
    helper.make_node("Concat", ["low", "low", "dash", "one"], ["first"], axis=0),
    helper.make_node("Shape", ["Y"], ["ys"]),
    helper.make_node("Gather", ["ys", "i1s"], ["len"], axis=0),
    helper.make_node("Equal", ["len", "one64"], ["isFirst"]),
    helper.make_node("Where", ["isFirst", "first", "later"], ["row"]),
    helper.make_node("Reshape", ["row", "shape"], ["logits"]),
], "tiny_formula_decoder", [
    helper.make_tensor_value_info("Y", TensorProto.INT64, [1, "L"]),
    helper.make_tensor_value_info("M", TensorProto.FLOAT, [1, F]),
    helper.make_tensor_value_info("SM", TensorProto.BOOL, [1, "S"]),
], [helper.make_tensor_value_info("logits", TensorProto.FLOAT, [1, 1, 4])], [
    c("i2", 2, np.int64), c("i3", 3, np.int64), c("i1s", 1, np.int64), c("one64", 1, np.int64),
    c("ten", [10.0]), c("low", [-20.0]), c("later", [-20.0, 20.0, -20.0, -20.0]), c("shape", [1, 1, 4], np.int64),
])
save(dec, "formula_decoder.onnx")
json.dump(["<s>", "</s>", "-", "1"], open("formula_vocab.json", "w"))
json.dump({"seg_len": 32, "seg_feat": F, "max_points": 256, "max_tokens": 4, "min_step": 0.05,
           "wide_ratio": 2.0, "bos": 0, "eos": 1}, open("formula_meta.json", "w"))
